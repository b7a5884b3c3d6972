/*
 * Pager adapter that keeps a list of layout resource ids and a parallel list of page titles, and
 * inflates one layout per page when the ViewPager asks for it. Pages can be added, inserted,
 * removed or relabelled, and inserts and removals touch both lists at the same index. An optional
 * listener hears about each inflated page and about the page at the last index.
 */
package com.dorderel.app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.Collections;

public class ViewsAdapter extends PagerAdapter{
	/**
	 * layouts and titles are parallel lists: the title at index i belongs to the page at index i.
	 */
	private ArrayList<Integer> layouts;
	private ArrayList<String> titles;
	private OnViewsAdapterListener listener;
	
	public ViewsAdapter(int[] layouts, String[] titles){
		addLayouts(layouts);
		addTitles(titles);
	}

    public ViewsAdapter(Context ctx, int[] layouts, int[] titles){
        addLayouts(layouts);
        addTitles(ctx, titles);
    }
	
	
	public void addPage(int layout, String title){
		addLayouts(new int[]{layout});
		addTitles(new String[]{title});
	}
	
	public void addPage(int layout, String title, int position){
		// Inserts into both lists at the same position. The position must be between 0 and the
		// current count, or ArrayList throws.
		layouts.add(position, layout);
		titles.add(position, title);
	}
	
	public void addPageAfterId(int layout, String title, int layoutId) {
		// indexOf gives -1 when layoutId is absent, so the new page then goes first, at position
		// 0. Otherwise it goes right after the match; for example, a match at index 2 inserts at
		// 3.
		int position = layouts.indexOf(layoutId) + 1;
		layouts.add(position, layout);
		titles.add(position, title);
	}

	public void addPageAfterId(Context context, int layout, int title, int layoutId) {
		int position = layouts.indexOf(layoutId) + 1;
		layouts.add(position, layout);
		titles.add(position, context.getResources().getText(title).toString());
	}

	public void addPage(Context context, int layout, int title){
		addLayouts(new int[]{layout});
		addTitles(new String[]{context.getResources().getText(title).toString()});
	}
	
	public void addPage(Context context, int layout, int title, int position){
		layouts.add(position, layout);
		titles.add(position, context.getResources().getText(title).toString());
	}

	public void removePage(int layout) {
		int idx = layouts.indexOf(layout);
		if(idx >= 0) {
			// idx is an int, so remove uses the by-index overload rather than removing an Integer
			// value.
			layouts.remove(idx);
			titles.remove(idx);
		}
	}

	public void changeLayout(int currentLayout, int layout) {
		int idx = layouts.indexOf(currentLayout);
		if(idx >= 0) {
			// Only the layout changes; the title at that index stays as it was.
			layouts.set(idx, layout);
		}
	}
	/**
	 * Añade layouts al viewsAdapter
	 * @param layouts
	 */
	private void addLayouts(int[] layouts){
        if(this.layouts == null){
            this.layouts = new ArrayList<>();
        }
		for(int layout : layouts){
			this.layouts.add(layout);
		}
	}
	
	/**
	 * añade titulos de String[]
	 * @param titles
	 */
	private void addTitles(String[] titles){
		if(this.titles == null){
			this.titles = new ArrayList<>();
		}
		Collections.addAll(this.titles, titles);
	}

	private void addTitles(Context ctx, int[] titles){
		if(this.titles == null){
			this.titles = new ArrayList<>();
		}
		for(int i = 0; i < titles.length; i++){
			this.titles.add(ctx.getResources().getText(titles[i]).toString());
		}
	}
	@Override
	public int getCount() {
		return layouts != null ? layouts.size() : 0;
	}
	
	@Override
	public Object instantiateItem(View collection, int pageId){
		LayoutInflater inflater = LayoutInflater.from(collection.getContext());
		
		int pageItemId = layouts.get(pageId);
		
		View view = inflater.inflate(pageItemId, null);

		((ViewPager) collection).addView(view, 0);

		if(listener != null){
			listener.onInstatiateItem(view, pageId);
			// onViewsLoaded fires each time the page at the last index is inflated, and only when
			// a listener is set.
			if(pageId == layouts.size() -1){
				listener.onViewsLoaded();
			}
		}
		return view;
	}
	
	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}
	
	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the inflated view itself as the page key, so a plain identity
		// check is enough here.
		return view == ((View) object);
	}
	
	@Override
	public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
	
	/**
	 * Establece el listener del ViewAdapter.
	 * Usar OnViewsAdapterListener como clase base.
	 * @param listener
	 */
	public void setOnViewsAdapterListener(OnViewsAdapterListener listener){
		this.listener = listener;
	}

	public void setPageTitle(int index, String value) {
		if(index >= 0 && index < titles.size()) {
			titles.set(index, value);
		}
	}
	
	public void setPageLayoutId(int index, int value) {
		if(index >= 0 && index < layouts.size()) {
			layouts.set(index, value);
		}
	}
	
	public int getPageLayoutId(int index) {
		if(index >= 0 && index < layouts.size()) {
			return layouts.get(index);
		}
		// -1 signals an index outside the list.
		return -1;
	}
}
