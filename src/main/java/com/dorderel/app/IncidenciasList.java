/*
 * Lists the current operator's incident lines as String[] rows from RepoIncidencias, either active
 * or archived as chosen by LIST_TYPE, which is kept in saved state. The list is rebuilt on resume,
 * on the "com.dorderel.service.NewItemsReceived" broadcast while in front, and after every
 * activity result. Rows open FichaIncidenciaActivity for a result, and a barcode scan opens the
 * active incident for the scanned device. The context menu acts on rows through their columns: [0]
 * incident id, [1] line id (-1 for none), [4] device code, [5] and [6] address parts.
 */
package com.dorderel.app;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.dorderel.app.adapters.LineasIncidenciaAdapter;
import com.dorderel.data.DataContext;
import com.dorderel.data.RepoIncidencias;
import com.dorderel.models.Incidencia;
import com.dorderel.models.User;
import com.dorderel.printing.PrintTicketIncidencia;
import com.dorderel.service.SyncData;
import com.dorderel.utils.BarcodeInfo;
import com.dorderel.utils.Log;
import com.dorderel.utils.ViewUtils;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.util.Date;
import java.util.List;

public class IncidenciasList extends ListActivity {
    /**
     * The same key is used for the launching intent's extra and for the saved instance state.
     */
    public static final String LIST_TYPE = "LIST_TYPE";

    public static final int NEW_LIST_TYPE = 0;
    public static final int ACTIVE_LIST_TYPE = 1;
    public static final int ARCHIVED_LIST_TYPE = 2;
    /**
     * Without an extra, listType stays NEW_LIST_TYPE (0). fillItems and the context menu treat any
     * type other than ACTIVE like archived for queries and any type other than ARCHIVED like
     * active for menus.
     */
    private int listType = NEW_LIST_TYPE;

	private static final int MAP_ID = Menu.FIRST + 1;
	private static final int MARK_AS_READED = Menu.FIRST + 2;
	private static final int REASIGNAR_OPERARIO_ID = Menu.FIRST + 3;
	private static final int DELETE_ID = Menu.FIRST + 4;
	private static final int PRINT_ID = Menu.FIRST + 5;

	private static final String TAG = "IncidenciasList";
    private ImageButton barcodeButton;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Saved state wins over the launching intent. A missing extra makes getInt return 0, which
        // is NEW_LIST_TYPE.
        if (savedInstanceState != null && savedInstanceState.containsKey(IncidenciasList.LIST_TYPE))
            listType = savedInstanceState.getInt(IncidenciasList.LIST_TYPE);
        else if (getIntent() != null) {
            Bundle extras = getIntent().getExtras();
            if (extras != null)
                listType = extras.getInt(IncidenciasList.LIST_TYPE);
        }
        setContentView(R.layout.avisos_pending);
        registerForContextMenu(getListView());

        // The scan result comes back to onActivityResult under IntentIntegrator.REQUEST_CODE.
        barcodeButton = (ImageButton) findViewById(R.id.btnBarcode);
        barcodeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                IntentIntegrator integrator = new IntentIntegrator(IncidenciasList.this);
                integrator.initiateScan();
            }
        });
	}

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(IncidenciasList.LIST_TYPE, listType);
    }

    /**
     * Reloads the list whenever the new-items broadcast arrives.
     */
    private BroadcastReceiver intentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            fillItems();
        }
    };

    @Override
    protected void onResume() {
        // Registering in onResume and unregistering in onPause keeps the calls paired, so the
        // receiver only runs while this screen is in front.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.dorderel.service.NewItemsReceived");
        registerReceiver(intentReceiver, intentFilter);
        // fillItems uses barcodeButton, which onCreate has set before any resume.
        fillItems();
        super.onResume();
    }

    @Override
    protected void onPause() {
        unregisterReceiver(intentReceiver);
        super.onPause();
    }

    @Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.add(0, MAP_ID, 0, R.string.ver_mapa);

        // Archived rows only get map and print. Other rows get map and mark-as-read, plus reassign
        // and delete unless the Company checks exclude them.
        if (listType != ARCHIVED_LIST_TYPE) {
            menu.add(0, MARK_AS_READED, 1, R.string.menu_marcar_leido);
            if (!Company.isMecano() && !Company.isIasa() && !Company.isInyman() && !Company.isBosa() && !Company.isBosaWB())
                menu.add(0, REASIGNAR_OPERARIO_ID, 1, R.string.menu_cambiar_operario);
            if (!Company.isInapelsa() && !Company.isMecano() && !Company.isAti())
                menu.add(0, DELETE_ID, 2, R.string.menu_delete);
        } else {
            menu.add(0, PRINT_ID, 1, R.string.imprimir_ticket);
        }
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		switch (item.getItemId()) {
            case MAP_ID:
                showInMap((int) info.id);
                return true;
            case MARK_AS_READED:
                markAsReaded((int) info.id);
                return true;
            case REASIGNAR_OPERARIO_ID:
                reassignOperator((int) info.id);
                return true;
            case DELETE_ID:
                // Copied into a final local so the confirm listener can use it after this method
                // returns.
                final int position = (int) info.id;

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(R.string.msg_delete_incidencia2)
                    .setCancelable(false).setIcon(android.R.drawable.ic_dialog_alert).setPositiveButton(R.string.si,
                        new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            deleteIncidencia(position);
                        }
                    }).setNegativeButton(R.string.no,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

                AlertDialog alert = builder.create();
                alert.show();
                return true;
            case PRINT_ID:
                doPrintTicket((int) info.id);
                return true;
		}
		return super.onContextItemSelected(item);
	}

    /**
     * Takes the line id from column 1 of the row at position. A non-numeric value makes
     * Integer.valueOf throw NumberFormatException before any dialog appears.
     */
    private void doPrintTicket(final int position) {
        /* PREGUNTA AL USUARIO SI DESEA IMPRIMIR EL TICKET */
        ListView lv = getListView();
        final String[] i = ((LineasIncidenciaAdapter) lv.getAdapter()).getItem(position);
        doPrintTicketByIdLinea(Integer.valueOf(i[1]));
    }

    /**
     * Yes prints a ticket for idLinea through PrintTicketIncidencia, and a thrown exception
     * becomes a long toast. Back and outside taps cannot dismiss the dialog.
     */
    private void doPrintTicketByIdLinea(final int idLinea) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(R.string.msg_imprimir_ticket)
                    .setCancelable(false).setIcon(android.R.drawable.ic_dialog_alert)
                    .setPositiveButton(R.string.yes,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    try {
                                        PrintTicketIncidencia task = new PrintTicketIncidencia(IncidenciasList.this, idLinea);
                                        task.print();
                                    } catch (Exception e) {
                                        Toast.makeText(IncidenciasList.this, e.getMessage(), Toast.LENGTH_LONG).show();
                                    }
                                }
                            })
                    .setNegativeButton(R.string.cancel,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });

                AlertDialog alert = builder.create();
                alert.show();
    }

    private void fillItems() {
        String operario = DorderelApplication.getCodigoOperario();
        // With no operator code, the current adapter is left as it is.
        if (operario == null) return;

        List<String[]> lineas = null;
        if (listType == ACTIVE_LIST_TYPE) {
            ViewUtils.fillString(this, android.R.id.empty, "No existen incidencias pendientes");
            // The scan button appears only on the active list, and only when barcodes are enabled
            // in DorderelApplication.
            barcodeButton.setVisibility(DorderelApplication.isCodigoBarrasActivo() ? View.VISIBLE : View.GONE);
            lineas = DataContext.getIncidencias().getAllActiveQuery(operario);
        } else {
            ViewUtils.fillString(this, android.R.id.empty, "No existen incidencias realizadas");
            barcodeButton.setVisibility(View.GONE);
            // Archived lines are queried with Company.isSamar() as an extra argument to the
            // repository.
            lineas = DataContext.getIncidencias().getAllArchived(operario, Company.isSamar());
        }

        LineasIncidenciaAdapter adapter =
                new LineasIncidenciaAdapter(this, R.layout.incidencias_pending_row, lineas, listType == ACTIVE_LIST_TYPE);
        setListAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        LineasIncidenciaAdapter ad = (LineasIncidenciaAdapter)l.getAdapter();
        String[] celltext = ad.getItem(position);

        // A row is editable when column 1 is not -1. For example, "-1" with barcode editing
        // required gives a toast; otherwise the incident opens with line -1, so no ID_LINEA extra
        // is sent.
        boolean editLine = (Integer.valueOf(celltext[1]) != -1);
        if (DorderelApplication.isRequerirEditarAvisoPorCB() && !editLine)
            Toast.makeText(this, R.string.msg_error_abrir_aviso, Toast.LENGTH_SHORT).show();
        else
            editIncidencia(Integer.valueOf(celltext[0]), Integer.valueOf(celltext[1]), null);
    }

	/**
	 * Used only for FichaIncidenciaActivity, so RESULT_OK here may lead to the ticket prompt.
	 */
	private static final int ACTIVITY_EDIT = 0;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The list is rebuilt before the switch, on every result, including cancelled edits and
        // scans.
        fillItems();
        switch (requestCode) {
            case ACTIVITY_EDIT:
                if (resultCode == RESULT_OK && data != null) {
                    if (DorderelApplication.isImprimirTicketAvisos()) {
                        int idLinea = data.getIntExtra("RESULT_ID", -1);
                        if (idLinea > 0) doPrintTicketByIdLinea(idLinea);
                    }
                }
                break;

            case IntentIntegrator.REQUEST_CODE:
                // Scan results are ignored unless this is the active list.
                if (listType == ACTIVE_LIST_TYPE) {
                    IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
                    BarcodeInfo barcodeInfo = new BarcodeInfo(scanResult);

                    if (barcodeInfo.isValid()) {
                        // Finds the active incident for the scanned device and opens it with the
                        // scanned barcode and no line id. If none is found, a toast names the
                        // device.
                        Incidencia incidencia = DataContext.getIncidencias().getActiveByCodigoAparato(barcodeInfo.getCodigoAparato());
                        if (incidencia != null)
                            editIncidencia(incidencia.getId(), -1, barcodeInfo.getBarcode());
                        else
                            Toast.makeText(this,"El aparato " + barcodeInfo.getCodigoAparato() + " no está en la lista de incidencias pendientes",
                                    Toast.LENGTH_LONG).show();
                    } else
                        Toast.makeText(this, "Código de barras inválido", Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    /**
     * ID_INCIDENCIA and ID_LINEA are added only when positive, while BARCODE is always added and
     * is null when a row is opened by a tap.
     */
    private void editIncidencia(int idIncidencia, int idLinea, String barcode) {
        Intent i = new Intent(this, FichaIncidenciaActivity.class);
        if (idIncidencia > 0)
            i.putExtra("ID_INCIDENCIA", idIncidencia);
        if (idLinea > 0)
            i.putExtra("ID_LINEA", idLinea);
        i.putExtra("BARCODE", barcode);

        startActivityForResult(i, ACTIVITY_EDIT);
    }

	private void deleteIncidencia(int position) {
		Incidencia incidencia = getIncidenciaByPosition(position);
		RepoIncidencias repo = DataContext.getIncidencias();

		// The incident is deleted only when it has no archived lines (count 0 or less). Otherwise
		// a toast explains why it is kept.
		long count = repo.getNumArchivedLines(incidencia.getId());
		if (count <= 0) {
			repo.delete(incidencia);
			fillItems();
		} else {
			Toast.makeText(this, R.string.msg_info_delete_incidencia2, Toast.LENGTH_LONG).show();
		}
	}

	private void showInMap(int position) {
		ListView l = getListView();
		LineasIncidenciaAdapter ad = (LineasIncidenciaAdapter)l.getAdapter();
		String[] lineaIncidencia = ad.getItem(position);

		String codigoAparato = lineaIncidencia[4];
		// Joins columns 5 and 6 with a comma; for example "40.1" and "-3.2" become "40.1,-3.2".
		String address = String.format("%s,%s",lineaIncidencia[5],lineaIncidencia[6]);
		if (codigoAparato != null || address != null) {
			Intent i = new Intent(this, MapViewActivity.class);
            i.putExtra("view_type", 0);
			i.putExtra("codigoAparato", codigoAparato);
			i.putExtra("address", address);
			startActivity(i);
		}
	}

	private Incidencia getIncidenciaByPosition(int position) {
		ListView l = getListView();
		LineasIncidenciaAdapter adapter = (LineasIncidenciaAdapter)l.getAdapter();
		String[] lineaIncidencia = adapter.getItem(position);

		// Column 0 holds the incident id, parsed with Integer.valueOf.
		Integer idIncidencia = Integer.valueOf(lineaIncidencia[0]);
		return DataContext.getIncidencias().getById(idIncidencia);
	}

	private void markAsReaded(int position) {
		Incidencia incidencia = getIncidenciaByPosition(position);
		if (incidencia != null) {
            // Clears the transferred flag and stamps the current time as the read date, then saves
            // the incident and reloads the list.
            incidencia.setMarcaLecturaTraspasada(false);
            incidencia.setFechaLectura(new Date());
			DataContext.getIncidencias().update(incidencia);
			fillItems();
		}
	}

    private void reassignOperator(int position) {
        try {
            final Incidencia incidencia = getIncidenciaByPosition(position);

            // Candidates are the users in the same delegation as the incident's current operator;
            // a null list ends the method silently.
            final List<User> users =
                    DataContext.getUsers().getAllBySameDelegacion(incidencia.getCodigoOperario());
            if (users == null) return;

            // The tapped index is used directly on users, so these labels must come in the same
            // order as that list.
            String[] items = DataContext.getUsers().getFriendlyList(users);

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Seleccione un operario");
            builder.setItems(items, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int item) {
                    final User user = users.get(item);
                    // Picking the incident's current operator, compared case-insensitively, does
                    // nothing.
                    if (user == null || incidencia.getCodigoOperario().equalsIgnoreCase(user.getUsername())) return;

                    AlertDialog.Builder builder = new AlertDialog.Builder(IncidenciasList.this);
                    builder.setMessage("¿Está seguro de reasignar la incidencia al operario " + user.getUsername() + "?")
                            .setCancelable(false).setIcon(android.R.drawable.ic_dialog_alert).setPositiveButton("Sí",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // SyncData.changeUser performs the reassignment, and the
                                        // list is reloaded only when it returns true.
                                        SyncData sync = new SyncData(IncidenciasList.this);
                                        if (sync.changeUser(incidencia, user))
                                            fillItems();
                                    }
                                }).setNegativeButton("Cancelar",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });
                    AlertDialog alert = builder.create();
                    alert.show();
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
        } catch (Exception e) {
            Toast.makeText(this,
                "No se ha podido reasignar la incidencia!\nCompruebe la cobertura a Internet.",
                Toast.LENGTH_LONG).show();
            Log.e(TAG, e);
        }
    }
}
