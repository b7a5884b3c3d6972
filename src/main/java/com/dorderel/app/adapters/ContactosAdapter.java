/*
 * List adapter for Contacto rows that shows a name and an info text. Each row gets edit, call and
 * delete buttons, whose visibility depends on Company flags, on readOnly and on whether the
 * contact has a server id. Deletions change allItems, while getCount and getItem read subItems,
 * which ContactosFilter swaps. Buttons store their row position as a tag, and the click handlers
 * look the contact up again through getItem. Calls go through a confirm or choose-number dialog
 * before an ACTION_CALL intent starts, and server-side deletes run on an AsyncTask through
 * SyncData.
 */
package com.dorderel.app.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageButton;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorderel.app.Company;
import com.dorderel.app.R;
import com.dorderel.data.DataContext;
import com.dorderel.models.Contacto;
import com.dorderel.service.SyncData;
import com.dorderel.utils.OnEditContactoListener;
import com.dorderel.utils.OnItemClickListener;
import com.dorderel.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class ContactosAdapter extends ArrayAdapter<Contacto> {
    private final int resource;
    /**
     * Full list from the constructor; the filter reads it and both delete handlers remove from it.
     */
    private final List<Contacto> allItems;
    /**
     * Starts as the same instance as allItems; after filtering it holds the filtered list, or
     * allItems again when the constraint is empty.
     */
    private List<Contacto> subItems;
    /**
     * Created on first use in getFilter and reused afterwards.
     */
    private Filter filter;
    /**
     * Read once at construction and used by the delete rules in getView.
     */
    private final boolean isAsvall;
    private final OnEditContactoListener onEditContactoListener;
    /**
     * Not final because getView overwrites it for some companies; the new value persists for later
     * rows and for the click handlers.
     */
    private boolean readOnly;
    /**
     * Set only by the second constructor; when it is null, the row click added in getView does
     * nothing.
     */
    private OnItemClickListener onItemClickListener;

    /**
     * Leaves onItemClickListener null; the second constructor also sets it.
     */
    public ContactosAdapter(Context context, int resource, List<Contacto> items, boolean readOnly, OnEditContactoListener listener) {
        super(context, resource, items);
        this.resource = resource;
        this.readOnly = readOnly;
        this.allItems = items;
        this.subItems = items;
        this.onEditContactoListener = listener;
        this.isAsvall = Company.isAsvall();
    }

    public ContactosAdapter(Context context, int resource, List<Contacto> items, boolean readOnly, OnEditContactoListener listener, OnItemClickListener onItemClickListener) {
        super(context, resource, items);
        this.resource = resource;
        this.readOnly = readOnly;
        this.allItems = items;
        this.subItems = items;
        this.onEditContactoListener = listener;
        this.onItemClickListener = onItemClickListener;
        this.isAsvall = Company.isAsvall();
    }

    @Override
    public int getCount() {
        // Returns 0 if reading the size of subItems throws, for example when it is null.
        try {
            return subItems.size();
        } catch (Exception ex) {
            return 0;
        }
    }

    @Override
    public Contacto getItem(int position) {
        // Indexes subItems, so a position refers to the currently filtered rows, not to the full
        // list.
        return subItems.get(position);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Contacto item = getItem(position);

        if (convertView == null) {
            LayoutInflater inflater;
            inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(resource, null);
        }

        // A null item gets the recycled row back untouched.
        if (item == null) {
            return convertView;
        }

        TextView nombre = (TextView) convertView.findViewById(R.id.nombre);
        TextView info = (TextView) convertView.findViewById(R.id.info);
        ImageButton btnEditar = (ImageButton) convertView.findViewById(R.id.btnEdit);
        ImageButton btnLlamar = (ImageButton) convertView.findViewById(R.id.btnCall);
        ImageButton btnEliminar = (ImageButton) convertView.findViewById(R.id.btnRemove);
        TableLayout tableSelect = (TableLayout) convertView.findViewById(R.id.table_select);

        nombre.setText(item.getNombre());
        String infoMsg = item.getInfo();
        // A contact is marked as the administrator's when codigoAdmin is non-empty and not "0000".
        // For example, "0123" appends the marker line, while "0000" or "" leave the info
        // unchanged.
        boolean isContactoContrato = !StringUtils.isEmpty(item.getCodigoAdmin()) && !StringUtils.isEquals(item.getCodigoAdmin(), "0000");
        if (isContactoContrato) {
            infoMsg = StringUtils.addLine(infoMsg, "*** Contacto del Administrador ***");
        }
        info.setText(infoMsg);


        // Yelamos forces rows editable and Valida forces them read-only; both write to the field,
        // so the setting lasts beyond this row. Fersa instead makes the whole row selectable.
        if (Company.isYelamos()) {
            readOnly = false;
        } else if (Company.isValida()) {
            readOnly = true;
        } else if (Company.isFersa()) {
            // The position tag lets the shared-shape listener on a recycled row find the contact
            // for the row it now shows.
            tableSelect.setTag(position);
            tableSelect.setOnClickListener(v -> {
                if (onItemClickListener != null) {
                    Contacto contacto = getItem((int) v.getTag());
                    onItemClickListener.selectContacto(contacto);
                }
            });
        }

        // Made visible first so a recycled row whose delete button was hidden is reset; the delete
        // rules further down may hide it again.
        btnEliminar.setVisibility(View.VISIBLE);
        // Edit is hidden when the row is read-only or Acsa is set. For APM contacts without a
        // codigoContrato (unless Yelamos), both edit and delete are hidden.
        if (readOnly || Company.isAcsa()) {
            btnEditar.setVisibility(View.GONE);
        } else {
            if (Company.isAPM() && StringUtils.isEmpty(item.getCodigoContrato()) && !Company.isYelamos()) {
                btnEliminar.setVisibility(View.GONE);
                btnEditar.setVisibility(View.GONE);
            } else {
                btnEditar.setTag(position);
                btnEditar.setOnClickListener(v -> {
                    Contacto contacto = getItem((int) v.getTag());
                    onEditContactoListener.editContacto(contacto);
                });
                btnEditar.setVisibility(View.VISIBLE);
            }
        }

        // The call button is hidden only when all three phone fields are empty.
        if (StringUtils.isEmpty(item.getTelefono())
                && StringUtils.isEmpty(item.getTelefono2())
                && StringUtils.isEmpty(item.getTelefono3())) {
            btnLlamar.setVisibility(View.GONE);
        } else {
            btnLlamar.setVisibility(View.VISIBLE);
            btnLlamar.setTag(position);
            btnLlamar.setOnClickListener(v -> {
                Contacto contacto = getItem((int) v.getTag());
                if (contacto != null) {
                    // With the Enier flag the three-phone chooser is used; every other case passes
                    // only telefono and telefono2.
                    if (Company.isEnier()) {
                        verifyCallContactEnier(contacto.getTelefono(), contacto.getTelefono2(), contacto.getTelefono3());
                    } else {
                        verifyCallContact(contacto.getTelefono(), contacto.getTelefono2());
                    }
                }
            });
        }

        // Contacts with no server id (idDorderel <= 0) are deleted locally at once with no
        // confirmation.
        if (item.getIdDorderel() <= 0 && !readOnly) {
            // Removes the contact from the local store through DataContext, then from allItems,
            // then redraws.
            btnEliminar.setTag(position);
            btnEliminar.setOnClickListener(v -> {
                Contacto contacto = getItem((int) v.getTag());
                DataContext.getContactos().delete(contacto);
                allItems.remove(contacto);
                notifyDataSetChanged();
            });
        } else if (((Company.isAPM() && !StringUtils.isEmpty(item.getCodigoContrato())) || isAsvall || Company.isYelamos() || Company.isSigma()) && item.getIdDorderel() > 0 && !readOnly) {
            btnEliminar.setTag(position);
            btnEliminar.setOnClickListener(v -> {
                // The confirm handler uses the item captured from this getView call rather than
                // reading the tag.
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setMessage(R.string.msg_delete_contacto)
                        .setCancelable(false)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton(R.string.si, (dialog, id) -> {
                            // The server delete is started asynchronously, and the contact leaves
                            // allItems at once; the outcome is only reported by a toast.
                            deleteContactoByIdDorderel(item);
                            allItems.remove(item);
                            notifyDataSetChanged();
                        })
                        .setNegativeButton(R.string.no, (dialog, id) -> dialog.cancel());
                AlertDialog alert = builder.create();
                alert.show();
            });
        } else {
            btnEliminar.setVisibility(View.GONE);
        }

        return convertView;
    }

    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new ContactosFilter();
        }
        return filter;
    }

    //Private Members
    private class ContactosFilter extends Filter {

        @Override
        protected Filter.FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            ArrayList<Contacto> filterList = new ArrayList<>();
            // A null or empty constraint restores allItems itself, not a copy, read under a lock
            // on that list.
            if (constraint == null || constraint.toString().isEmpty()) {
                synchronized (allItems) {
                    results.values = allItems;
                    results.count = allItems.size();
                }
            } else {
                // The constraint is lowercased once and then matched against name, first and
                // second phone, and cargo. For example, "Ana" is searched as "ana".
                String constraintString = constraint.toString().toLowerCase();

                for (Contacto item : allItems) {
                    if (StringUtils.contains(item.getNombre(), constraintString)
                            || StringUtils.contains(item.getTelefono(), constraintString)
                            || StringUtils.contains(item.getTelefono2(), constraintString)
                            || StringUtils.contains(item.getCargo(), constraintString)) {
                        filterList.add(item);
                    }

                }
                results.values = filterList;
                results.count = filterList.size();
            }

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, Filter.FilterResults results) {
            // Runs on the UI thread after filtering; from here on getCount and getItem read the
            // new list.
            subItems = (List<Contacto>) results.values;
            notifyDataSetChanged();
        }
    }

    /**
     * Ignores an empty number. Otherwise it trims the number and prefixes "tel:", so " 600 "
     * becomes "tel:600", then starts a direct ACTION_CALL. Any exception, such as a missing call
     * permission, is shown as a toast with its message.
     */
    private void callContact(String phone) {
        try {
            if (StringUtils.isEmpty(phone)) {
                return;
            }

            phone = ("tel:" + phone.trim());
            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(phone));
            getContext().startActivity(intent);
        } catch (Exception ex) {
            Toast.makeText(getContext(), ex.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Starts the server delete in the background and returns at once. The result only tells
     * whether the local store still holds a contact with that server id when checked just after
     * the task started; the network result is reported only through the toasts.
     */
    private boolean deleteContactoByIdDorderel(final Contacto item) {
        AsyncTask<Void, Void, Boolean> asyncTask = new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                // Runs off the UI thread, so the network delete does not block the list.
                SyncData sync = new SyncData(getContext());
                return sync.deleteContactoByIdDorderel(item.getIdDorderel());
            }

            @Override
            protected void onPostExecute(Boolean result) {
                if (result) {
                    Toast.makeText(getContext(), "Contacto eliminado correctamente!", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getContext(), "No se ha podido eliminar el contacto, intentelo más tarde!", Toast.LENGTH_SHORT).show();
                }
            }
        };
        // for running the task
        asyncTask.execute(new Void[0]);
        Contacto contacto = DataContext.getContactos().getByIdDorderel(item.getIdDorderel());
        return contacto != null;
    }

    /**
     * When either number is empty, it asks for confirmation and then calls whichever one is set,
     * preferring phone1. When both are set, it offers a two-item chooser.
     */
    private void verifyCallContact(final String phone1, final String phone2) {
        if (StringUtils.isEmpty(phone1) || StringUtils.isEmpty(phone2)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setTitle(R.string.atencion);
            builder.setMessage("¿Desea llamar a este contacto?");
            builder.setPositiveButton(R.string.Aceptar, (dialog, which) -> callContact(StringUtils.isEmpty(phone1) ? phone2 : phone1));
            builder.setNegativeButton(R.string.cancel, (dialog, which) -> dialog.cancel());
            builder.show();
        } else {
            // Each label carries one colon before the number. For example, phone1 "600" and phone2
            // "700" give "Teléfono 1:600" and "Teléfono 2:700".
            final String items[] = {!StringUtils.isEmpty(phone1) ? "Teléfono 1:" + phone1 : "Teléfono 1:",
                    !StringUtils.isEmpty(phone2) ? "Teléfono 2:" + phone2 : "Teléfono 2:"};
            AlertDialog.Builder build = new AlertDialog.Builder(getContext());
            build.setTitle("Seleccionar Telefono");
            build.setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Splitting on ":" leaves the number in lt[1]; tapping "Teléfono 2:700" calls
                    // "700".
                    String system = items[which];
                    String[] lt = system.split(":");
                    if (!StringUtils.isEmpty(phone1)) {
                        callContact(lt[1]);
                    }
                }
            });
            final AlertDialog alert = build.create();
            alert.show();
        }
    }

    /**
     * With all three numbers set it shows a three-item chooser, and any two set give a two-item
     * chooser for that pair. With one or none set it asks for confirmation and calls the first
     * non-empty number in the order phone1, phone2, phone3.
     */
    private void verifyCallContactEnier(final String phone1, final String phone2, final String phone3) {

        if (!StringUtils.isEmpty(phone1) && !StringUtils.isEmpty(phone2) && !StringUtils.isEmpty(phone3)) {
            final String items[] = {!StringUtils.isEmpty(phone1) ? "Teléfono 1:" + phone1 : "Teléfono 1:",
                    !StringUtils.isEmpty(phone2) ? "Teléfono 2:" + phone2 : "Teléfono 2:",
                    !StringUtils.isEmpty(phone3) ? "Teléfono 3:" + phone3 : "Teléfono 3:"};
            AlertDialog.Builder build = new AlertDialog.Builder(getContext());
            build.setTitle("Seleccionar Telefono");
            build.setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String system = items[which];
                    String[] lt = system.split(":");
                    if (!StringUtils.isEmpty(phone1)) {
                        callContact(lt[1]);
                    }
                }
            });
            final AlertDialog alert = build.create();
            alert.show();
        } else if (!StringUtils.isEmpty(phone1) && !StringUtils.isEmpty(phone2)) {
            final String items[] = {!StringUtils.isEmpty(phone1) ? "Teléfono 1:" + phone1 : "Teléfono 1:",
                    !StringUtils.isEmpty(phone2) ? "Teléfono 2:" + phone2 : "Teléfono 2:"};
            AlertDialog.Builder build = new AlertDialog.Builder(getContext());
            build.setTitle("Seleccionar Telefono");
            build.setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String system = items[which];
                    String[] lt = system.split(":");
                    if (!StringUtils.isEmpty(phone1)) {
                        callContact(lt[1]);
                    }
                }
            });
            final AlertDialog alert = build.create();
            alert.show();
        } else if (!StringUtils.isEmpty(phone2) && !StringUtils.isEmpty(phone3)) {
            final String items[] = {!StringUtils.isEmpty(phone2) ? "Teléfono 2:" + phone2 : "Teléfono 2:",
                    !StringUtils.isEmpty(phone3) ? "Teléfono 3:" + phone3 : "Teléfono 3:"};
            AlertDialog.Builder build = new AlertDialog.Builder(getContext());
            build.setTitle("Seleccionar Telefono");
            build.setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String system = items[which];
                    String[] lt = system.split(":");
                    // This branch checks phone2, because phone1 may be empty here.
                    if (!StringUtils.isEmpty(phone2)) {
                        callContact(lt[1]);
                    }
                }
            });
            final AlertDialog alert = build.create();
            alert.show();
        } else if (!StringUtils.isEmpty(phone1) && !StringUtils.isEmpty(phone3)) {
            final String items[] = {!StringUtils.isEmpty(phone1) ? "Teléfono 1:" + phone1 : "Teléfono 1:",
                    !StringUtils.isEmpty(phone3) ? "Teléfono 3:" + phone3 : "Teléfono 3:"};
            AlertDialog.Builder build = new AlertDialog.Builder(getContext());
            build.setTitle("Seleccionar Telefono");
            build.setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String system = items[which];
                    String[] lt = system.split(":");
                    if (!StringUtils.isEmpty(phone1)) {
                        callContact(lt[1]);
                    }
                }
            });
            final AlertDialog alert = build.create();
            alert.show();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setTitle(R.string.atencion);
            builder.setMessage("¿Desea llamar a este contacto?");
            builder.setPositiveButton(R.string.Aceptar, (dialog, which) -> {
                // Picks phone1, then phone2, then phone3. For example, with only phone3 "900" set,
                // "900" is called.
                String tlf = phone1;
                if (StringUtils.isEmpty(tlf)) {
                    if (!StringUtils.isEmpty(phone2)) {
                        tlf = phone2;
                    } else {
                        tlf = phone3;
                    }
                }
                callContact(tlf);
            });
            builder.setNegativeButton(R.string.cancel, (dialog, which) -> dialog.cancel());
            builder.show();
        }
    }
}
