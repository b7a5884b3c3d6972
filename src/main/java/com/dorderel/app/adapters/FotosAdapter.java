/*
 * Builds each grid cell in code as a square ImageView and scales the photo file named by the Foto
 * down to the cell size. A gallery icon is shown when there is no name or nothing is decoded. The
 * Foto tag and the shared long click listener are set again on every bind.
 */
package com.dorderel.app.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.dorderel.models.Foto;
import com.dorderel.utils.Storage;
import com.dorderel.utils.StringUtils;

import java.io.File;
import java.util.List;

/**
 * Grid of photo thumbnails. Each cell carries its Foto as tag, which the long click listener reads.
 */
public class FotosAdapter extends ArrayAdapter<Foto> {

	private static final int SIZE = 120;

	private View.OnLongClickListener onLongClickListener;

	public FotosAdapter(Context context, List<Foto> fotos, View.OnLongClickListener onLongClickListener) {
		// Resource 0 is never inflated, because getView builds its own cells.
		super(context, 0, fotos);
		this.onLongClickListener = onLongClickListener;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Foto foto = getItem(position);
		// SIZE is in dp: at density 2.0 a cell is 120 × 2 = 240 pixels square.
		int size = (int) (SIZE * getContext().getResources().getDisplayMetrics().density);

		ImageView imageView = (ImageView) convertView;
		if (imageView == null) {
			imageView = new ImageView(getContext());
			imageView.setLayoutParams(new AbsListView.LayoutParams(size, size));
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// This padding is in raw pixels, not scaled by density.
			imageView.setPadding(4, 4, 4, 4);
		}

		Bitmap bitmap = StringUtils.isEmpty(foto.getNombre()) ? null
				: Storage.decodeFile(new File(foto.getNombre()), size, size);
		if (bitmap != null)
			imageView.setImageBitmap(bitmap);
		else
			imageView.setImageResource(android.R.drawable.ic_menu_gallery);

		imageView.setTag(foto);
		imageView.setOnLongClickListener(onLongClickListener);
		return imageView;
	}
}
