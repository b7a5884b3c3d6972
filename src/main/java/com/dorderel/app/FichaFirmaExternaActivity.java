/*
 * Collects one grouped external signature for several selected work items, on a two-page tabbed
 * screen. The first page holds the signer fields and the item list, and the second page holds the
 * signature images. The FirmaExterna record is created and stored in onCreate, or reloaded by id
 * after a restart, and every handler reads and writes it. updateModel copies the widgets into the
 * record and loadModel pushes the record back into the widgets, so handlers that change pages,
 * dates or ordering call them in that order to keep typed values. Saving validates the record,
 * marks it finished and may print tickets before closing, while cancelling deletes the record.
 */
package com.dorderel.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;
import androidx.viewpager.widget.ViewPager.OnPageChangeListener;

import com.dorderel.app.adapters.ItemsFirmasExternasAdapter;
import com.dorderel.app.adapters.OnViewsAdapterListener;
import com.dorderel.app.adapters.ViewsAdapter;
import com.dorderel.config.DorderelConfig;
import com.dorderel.config.FirmasConfig;
import com.dorderel.data.DataContext;
import com.dorderel.models.Acta;
import com.dorderel.models.Aparato;
import com.dorderel.models.Contacto;
import com.dorderel.models.ElementoFirmaExterna;
import com.dorderel.models.FirmaExterna;
import com.dorderel.printing.PrintTicket;
import com.dorderel.printing.PrintTicketAviso;
import com.dorderel.printing.PrintTicketEngrase;
import com.dorderel.printing.PrintTicketOT;
import com.dorderel.printing.PrintTicketParte;
import com.dorderel.utils.Log;
import com.dorderel.utils.OnSyncTaskEvent;
import com.dorderel.utils.StringUtils;
import com.dorderel.utils.SyncAction;
import com.dorderel.utils.SyncTask;
import com.dorderel.utils.ViewUtils;
import com.markupartist.android.widget.ActionBar;
import com.markupartist.android.widget.ActionBar.AbstractAction;
import com.viewpagerindicator.TabPageIndicator;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class FichaFirmaExternaActivity extends Activity {
	
	/**
	 * Log tag used by selectContacto when it logs an exception.
	 */
	private static final String TAG = "FichaFirmaExternaActivity";
	
	/** Parametros **/
	public static final String PARAM_ID_FIRMA = "ID_FIRMA";
	
	/**
	 * Bundle key for the list search text held in textFilter.
	 */
	private static final String VAR_FILTERTEXT = "VAR_FILTERTEXT";
	
	
	/**
	 * Page layouts for the ViewsAdapter. Index 0 is the selection page and index 1 the signature
	 * page, which onPageSelected checks by position, and CONTENT_TITLES must keep the same order.
	 */
	private static final int[] CONTENT_VIEWS = {
		R.layout.firmas_externas_edit1,
		R.layout.firmas_externas_edit2
	};

	private static final int[] CONTENT_TITLES = {
		R.string.seleccion,
		R.string.firmas
	};
	
	private ViewPager pager;
	private ViewsAdapter viewsAdapter;
	private TabPageIndicator titleIndicator;
	
	/**
	 * Record being edited, which is set in every path through onCreate: it is reloaded by the
	 * saved id or created and stored at once.
	 */
	private FirmaExterna firma;
	/**
	 * Adapter of the item list; loadModel replaces it on each call and onItemClick reassigns it
	 * from the clicked list.
	 */
	private ItemsFirmasExternasAdapter adapter;

	/**
	 * Ordering spinner. A Company check decides which of two layout spinners this is, and its
	 * selected position picks the comparator in getComparator.
	 */
	private Spinner orderFirmaExterna;
	
	/**
	 * Request codes for SignatureActivity; onActivityResult uses them to tell the customer
	 * signature from the second signature.
	 */
	private static final int SIGNATURE_CUSTOMER_ACTIVITY = 1;
	private static final int SIGNATURE_OPERARIO2_ACTIVITY = 3;

    /**
     * Ids passed to showDialog and matched in onCreateDialog for the start and end date pickers.
     */
    private static final int TIME_DIALOG_INICIO_ID = 997;
    private static final int TIME_DIALOG_FIN_ID = 998;
    /**
     * Device whose contacts selectContacto last offered; it is kept in a field so the dialog's
     * click handler can index its contact list.
     */
    private Aparato aparato;
    
    /**
     * Date range for the grouped download. It is set only when Company.descargarFirmasAgrupadas()
     * holds, which is also the only case in which loadModel wires the date views that open the
     * pickers.
     */
    private Date from;
    private Date to;

    /**
     * Search box and its last typed text. The watcher updates textFilter, and onResume writes the
     * text back into the box when both exist.
     */
    private EditText filterText;

	private String textFilter;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.simple_tabs);

		ActionBar actionBar = (ActionBar)findViewById(R.id.actionbar);
        actionBar.setTitle(R.string.firmas_externas);
        // The home action is the save action, so tapping the bar's home icon asks to save the
        // record.
        actionBar.setHomeAction(new SaveFirmaAction());
        if (Company.isAlapont()) { 
        	actionBar.addAction(new SyncAction(this));
        }
        actionBar.addAction(new CancelFirmaAction());
		
		
		viewsAdapter = new ViewsAdapter(this, CONTENT_VIEWS, CONTENT_TITLES);
		// Page widgets exist only once the adapter has inflated them, so the first loadModel runs
		// from this callback.
		viewsAdapter.setOnViewsAdapterListener(new OnViewsAdapterListener() {
		    @Override
            public void onViewsLoaded() {
		        loadModel(false);
            }

            @Override
            public void onInstatiateItem(View v, int position) {
            }
        });

		pager = (ViewPager)findViewById(R.id.pager);
		// Keeping every page alive lets findViewById reach widgets on both pages at once, which
		// updateModel and loadModel rely on whatever page is showing.
		pager.setOffscreenPageLimit(viewsAdapter.getCount());
        pager.setAdapter(viewsAdapter);
        
        titleIndicator = (TabPageIndicator)findViewById(R.id.indicator);
        titleIndicator.setViewPager(pager);
        titleIndicator.setOnPageChangeListener(new OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				// Widgets are read into firma before being reloaded, so values typed on the page
				// being left are kept. Position 1, the signature page, also refreshes the
				// signature images.
				updateModel();
				loadModel(false);
				if (position == 1)
					loadFirmas();
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) { }
			
			@Override
			public void onPageScrollStateChanged(int arg0) { }
		});
		
		// The record is looked up only from a saved instance state, so a fresh start with no saved
		// state always creates a new record below.
		if (savedInstanceState != null) {
			if (savedInstanceState.containsKey(PARAM_ID_FIRMA))
				firma = DataContext.getFirmasExternas().getById(savedInstanceState.getInt(PARAM_ID_FIRMA));
		}
		
		// The new record gets the current operator code and is stored straight away; discardModel
		// deletes this same record if the user cancels.
		if (firma == null) {
			// Nueva firma
			firma = new FirmaExterna();
			firma.setCodigoOperario(DorderelApplication.getCodigoOperario());
			DataContext.getFirmasExternas().update(firma);
		}
		
		if (savedInstanceState != null) {
			// Enfoca sobre la vista en la que se estaba
			titleIndicator.setCurrentItem(savedInstanceState.getInt("tab", 0));
		}
		
		if (Company.descargarFirmasAgrupadas()) {
		    // Inicializa rangos de fechas a hoy
		    from = new Date();
		    to = new Date();
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the open tab, the record id and the search text. The id lets onCreate reload the
		// stored record instead of creating another.
		outState.putInt("tab", pager.getCurrentItem());
		outState.putInt(PARAM_ID_FIRMA, firma.getId());
		outState.putString(VAR_FILTERTEXT, textFilter);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reloads the widgets from firma each time the screen comes back to the foreground, then
		// restores the search text if one was kept.
		loadModel(false);
		if (!StringUtils.isEmpty(textFilter) && filterText != null) {
			filterText.setText(textFilter);
		}
	}
	

	/**
	 * With back ignored, the bar's save and cancel confirmations are the in-screen ways to close
	 * it.
	 */
	@Override
	public void onBackPressed() {
		// No permitir "back"
	}

	/**
	 * Asks for confirmation before saveModel. The dialog cannot be dismissed from outside, so one
	 * of its two buttons must be chosen.
	 */
	private void doAccept() {
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.msg_grabar_firma_externa).setCancelable(false)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						saveModel();
					}
				}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
		final AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * On confirmation the stored record is deleted and the screen closes with RESULT_CANCELED.
	 */
	private void doCancel() {
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.msg_cancelar_firma_externa).setCancelable(false)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					    discardModel();
					    setResult(RESULT_CANCELED);
					    finish();
					}
				}).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
		final AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * Pushes firma into the widgets on both pages and rewires the listeners; it runs again after
	 * each change, so it must stay safe to repeat. With removeSelection true, the item list is
	 * fetched again from storage and the current selection is dropped; otherwise the existing list
	 * is only re-sorted.
	 */
	private void loadModel(boolean removeSelection) {
	    // Spinner options are filled before setSpinnerItem below, so the stored incidence can be
	    // selected.
	    ViewUtils.fillSpinner(this, R.id.incidencia_firma, FirmasConfig.firmasConfig().getStringsIncidenciasFirmaAgrupada());

	    // Date range section: the download button plus the two date fields, each of which opens
	    // its picker dialog by id.
	    if (Company.descargarFirmasAgrupadas()) {
	        ViewUtils.setVisibility(this, R.id.frame_descarga_firmas, View.VISIBLE);
	            
	        ViewUtils.setOnClickListener(this, R.id.descarga_checklist, new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	                descargaFirmas();
	            }
	        });
            
	        final TextView fechaInicioTextView = (TextView) findViewById(R.id.fecha_inicio);
	        if (fechaInicioTextView != null) {
	            fechaInicioTextView.setOnClickListener(new OnClickListener() {
	                @Override
	                public void onClick(View v) {
	                    showDialog(TIME_DIALOG_INICIO_ID);
	                }
	            });
	        }
	        final TextView fechaFinTextView = (TextView) findViewById(R.id.fecha_fin);
	        if (fechaFinTextView != null) {
	            fechaFinTextView.setOnClickListener(new OnClickListener() {
	                @Override
	                public void onClick(View v) {
	                    showDialog(TIME_DIALOG_FIN_ID);
	                }
	            });
	        }
	        
	        // Both dates are shown as dd-MM-yyyy, and descargaFirmas sends these shown strings,
	        // not the Date fields, to the sync task.
	        final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy");
	        ViewUtils.fillString(this, R.id.fecha_inicio, simpleDateFormat.format(from));
	        ViewUtils.fillString(this, R.id.fecha_fin, simpleDateFormat.format(to));
	        
	    }
	            
	            
	    // The Company checks below hide, relabel or show signer fields, and the shared fields are
	    // then filled from firma whatever is visible.
	    if (Company.isMecano() || Company.isOctavio() || !DorderelConfig.dorderelConfig().hasPartesInternos()) {
	        ViewUtils.setVisibility(this, R.id.num_parte_pda_title, View.GONE);
	        ViewUtils.setVisibility(this, R.id.num_parte_pda, View.GONE);
	    }
	    if (Company.isIberGruas()){
	        ViewUtils.fillString(this, R.id.piso_firmante_text, "Cargo");
	    }
	    if (Company.isRac()){
	        ViewUtils.setVisibility(this, R.id.piso_firmante_text, View.GONE);
	        ViewUtils.setVisibility(this, R.id.piso_firmante, View.GONE);
	    }
	    if (Company.isVilber()){
	        ViewUtils.setVisibility(this, R.id.dni_firmante_text, View.VISIBLE);
	        ViewUtils.setVisibility(this, R.id.dni_firmante, View.VISIBLE);
	        ViewUtils.fillString(this, R.id.dni_firmante, firma.getDni());
	    }
	    if (Company.isEpsilon()) {
	        // Visibility 0 is View.VISIBLE and is applied to both listed views.
	        ViewUtils.setVisibility(this, 0, R.id.dni_firmante_text, R.id.dni_firmante);
	        ViewUtils.fillString(this, R.id.dni_firmante, firma.getDni());
	    }
	    if (Company.isDuplex()) {
	        ViewUtils.setVisibility(this, 0, R.id.calidad_de_text, R.id.calidad_de);
	        ViewUtils.fillString(this, R.id.calidad_de_text, firma.getObservacionesCalidad());
	    }
	    ViewUtils.fillString(this, R.id.firmante, firma.getFirmante());
	    ViewUtils.fillString(this, R.id.piso_firmante, firma.getPisoFirmante());
	    ViewUtils.setSpinnerItem(this, R.id.incidencia_firma, firma.getIncidenciaFirma());
	    ViewUtils.fillString(this, R.id.email_pda, firma.getEmailPDA());
	    ViewUtils.fillString(this, R.id.num_parte_pda, firma.getNumPartePDAGrupo());

	    // One of two ordering spinners is used and the other is hidden, and the used one becomes
	    // orderFirmaExterna.
	    if (Company.isCCMedico()){
	        orderFirmaExterna  = (Spinner) findViewById(R.id.select_ordenacion_firmas_CCMedico);
	        ViewUtils.setVisibility(this, R.id.select_ordenacion_firmas, View.GONE);
	    }else{
	        orderFirmaExterna  = (Spinner) findViewById(R.id.select_ordenacion_firmas);
	        ViewUtils.setVisibility(this, R.id.select_ordenacion_firmas_CCMedico, View.GONE);
	    }
	    if (orderFirmaExterna != null) {
	        // A new ordering choice saves the widgets into firma, then re-sorts the list through
	        // loadModel.
	        orderFirmaExterna.setOnItemSelectedListener(new OnItemSelectedListener() {
	            @Override
	            public void onItemSelected(AdapterView<?> arg0, View arg1,
	                    int arg2, long arg3) {
	                updateModel();
	                loadModel(false);
	            }

	            @Override
	            public void onNothingSelected(AdapterView<?> arg0) {
	            }
	        });
	    }
	    ListView list = (ListView)findViewById(R.id.list_firmas);
	    if (list != null) {
	        
	        List<ElementoFirmaExterna> items = firma.getElementos();
	        // The spinner position picks the order, or -1 when no spinner exists. For example,
	        // position 2 sorts by client code, while 0 or -1 falls back to the elements' natural
	        // ordering.
	        int order = (orderFirmaExterna!=null ? orderFirmaExterna.getSelectedItemPosition() : -1);
	        // A fetch replaces firma's element list, so selection flags held on the old elements
	        // are lost. The sort branch keeps the same objects and reorders them in place.
	        if (items == null || removeSelection) {
	            items = DataContext.getFirmasExternas().getItemsPendingFirmaExterna(order);
	            firma.setElementos(items);
	        } else {
	            Comparator<ElementoFirmaExterna> comparator = getComparator(order);
	            if (comparator != null) {
	                Collections.sort(items, comparator);
	            } else {
	                Collections.sort(items);
	            }
	            
	        }
	        // Mostrar pesterña busqueda sólo en Philbert
	        if (Company.isPhilbert()) {
	            ViewUtils.setVisibility(this, R.id.search_box_firmas, View.VISIBLE);
	            List<ElementoFirmaExterna> unmodifiableList = Collections.unmodifiableList(items);
	            adapter = new ItemsFirmasExternasAdapter(this, R.layout.firmas_externas_row, unmodifiableList);
	            list.setAdapter(adapter);
	            filterText = (EditText) findViewById(R.id.search_box_firmas);
	            if (filterText != null) { 
	               // Typed text is applied as the adapter's filter and kept in textFilter for
	               // onSaveInstanceState and onResume.
	               filterText.addTextChangedListener(new TextWatcher() {
	                   
	                   public void onTextChanged(CharSequence s, int start, int before, int count) {
	                       if (adapter != null) {
	                           adapter.getFilter().filter(s);
	                           textFilter = s != null ? s.toString() : null;
	                       }
	                   }
	                   
	                   public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
	                   
	                   public void afterTextChanged(Editable s) { }
	               });
	            }
	        }
	        
	        // Tapping a row opens the screen for that item's type through showElement, and the
	        // item is taken from whatever adapter the list holds.
	        adapter = new ItemsFirmasExternasAdapter(this, R.layout.firmas_externas_row, items);
	        list.setOnItemClickListener(new OnItemClickListener() {
	            @Override
	            public void onItemClick(AdapterView<?> listView, View view, int position, long id) {
	                adapter = (ItemsFirmasExternasAdapter)listView.getAdapter();
	                ElementoFirmaExterna elemento = adapter.getItem(position);
	                showElement(elemento);
	            }
	        });
	        list.setAdapter(adapter);
	        
	        
	    }
	    // The keyboard is hidden after each reload, including reloads caused by ordering, date or
	    // contact changes.
	    ViewUtils.hideKeyboard(this);
	    ImageButton selectContacto = (ImageButton) findViewById(R.id.btnContactos);
	    if (selectContacto!=null) {
	        selectContacto.setOnClickListener(new OnClickListener() {
	            @Override
	            public void onClick(View v) {
	                selectContacto();
	            }
	        });
	    }
	    
	    // Under the same Company check that adds the sync action in onCreate, frame_oca is shown
	    // only while a selected Acta element has a stored record.
	    if (Company.isAlapont()) {
	        Acta acta = getActaAsociada();
	        if (acta != null) {
	            ViewUtils.setVisibility(this, R.id.frame_oca, View.VISIBLE);
	        } else {
	            ViewUtils.setVisibility(this, R.id.frame_oca, View.GONE);
	        }
	    }
	    if (Company.isMelco()) {
	        loadModelMelco();
        }

	}
	
	private void loadModelMelco() {
	    ViewUtils.setSpinnerItem(this, R.id.incidencia_firma, firma.getIncidenciaFirma());
	}

	/**
	 * Returns the stored record for the first selected element of type Acta, looked up by the
	 * element's id. It returns null when the list is absent or nothing matches.
	 */
	private Acta getActaAsociada() {
        if (firma.getElementos()==null) {
            return null;
        }
        for (ElementoFirmaExterna elemento:firma.getElementos()) {
            if (elemento.isSeleccionado() && StringUtils.isEquals(elemento.getTipo(),"Acta")) {
                return DataContext.getActas().getById(elemento.getId());    
            }
        }

        return null;
    }

    /**
     * Builds the date picker for either id, opening it on the current from or to value; any other
     * id gets null. The legacy showDialog API keeps the dialog per id, so later openings reuse the
     * first instance.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Calendar cal = Calendar.getInstance();
        switch (id) {
        case TIME_DIALOG_INICIO_ID:
            cal.setTime(from);
            int year = cal.get(Calendar.YEAR);
            int month = cal.get(Calendar.MONTH);
            int day = cal.get(Calendar.DAY_OF_MONTH);
            return new DatePickerDialog(this, fromDateListener, year, month, day);
        case TIME_DIALOG_FIN_ID:
            cal.setTime(to);
            year = cal.get(Calendar.YEAR);
            month = cal.get(Calendar.MONTH);
            day = cal.get(Calendar.DAY_OF_MONTH);
            return new DatePickerDialog(this, toDateListener , year, month, day);
        }
        return null;
    }


    /**
     * Stores the picked start date at midnight. year - 2000 + 100 equals year - 1900, the offset
     * the deprecated Date constructor expects, and the picker's zero-based month matches Date's.
     * The widgets are then saved and reloaded so the new date shows.
     */
    private OnDateSetListener fromDateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker arg0, int year, int month, int monthOfDay) {
            from =  new Date(year - 2000 + 100, month, monthOfDay);
            updateModel();
            loadModel(false);
        }
    };
    /**
     * Same as the start date, with midnight given explicitly. Because both ends sit at midnight, a
     * range starting and ending on the same day passes the from-after-to check in descargaFirmas.
     */
    private OnDateSetListener toDateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker arg0, int year, int month, int monthOfDay) {
            to =  new Date(year - 2000 + 100, month, monthOfDay,0, 0, 0);
            updateModel();
            loadModel(false);
        }
    };
	

	/**
	 * Reads every editable widget back into firma, passing firma's current value to each ViewUtils
	 * call as its default.
	 */
	private void updateModel() {
		firma.setFirmante(ViewUtils.getStringView(this, R.id.firmante, firma.getFirmante()));
		firma.setPisoFirmante(ViewUtils.getStringView(this, R.id.piso_firmante,
				firma.getPisoFirmante()));
		firma.setIncidenciaFirma(ViewUtils.getSpinnerSelectionView(this, R.id.incidencia_firma,
				firma.getIncidenciaFirma()));
		firma.setEmailPDA(ViewUtils.getStringView(this, R.id.email_pda,
				firma.getEmailPDA()));
		firma.setNumPartePDAGrupo(ViewUtils.getStringView(this, R.id.num_parte_pda,
				firma.getNumPartePDAGrupo()));
		firma.setObservacionesCalidad(ViewUtils.getStringView(this, R.id.calidad_de_text, firma.getObservacionesCalidad()));
		firma.setDni(ViewUtils.getStringView(this, R.id.dni_firmante, firma.getDni()));
		if (Company.isMelco()) {
            updateModelMelco();
        }
	}
	
	private void updateModelMelco() {
	    firma.setIncidenciaFirma(ViewUtils.getSpinnerSelectionView(this, R.id.incidencia_firma, firma.getIncidenciaFirma()));
    }

	/**
	 * Opens the detail screen that matches the element's type. It passes getIdRel as the parent id
	 * and getId as the line id where the target takes both; Engrase passes only the group and
	 * Parte only its own id. Unknown types and null open nothing.
	 */
	private void showElement(ElementoFirmaExterna elemento) {
		if (elemento == null) {
			return;
		}

		Intent intent = null;
		if (StringUtils.isEquals(elemento.getTipo(), "Aviso")) {
			intent = new Intent(this, FichaAvisoActivity.class);
			intent.putExtra("ID_AVISO", elemento.getIdRel());
			intent.putExtra("ID_LINEA", elemento.getId());
		} else if (StringUtils.isEquals(elemento.getTipo(), "Engrase")) {
			intent = new Intent(this, FichaGrupoEngraseActivity.class);
			intent.putExtra("ID_GRUPO", elemento.getIdRel());
		} else if (StringUtils.isEquals(elemento.getTipo(), "OT")) {
            intent = new Intent(this, FichaOrdenTrabajoActivity.class);
            intent.putExtra("ID_OT", elemento.getIdRel());
            intent.putExtra("ID_LINEA", elemento.getId());
        } else if (StringUtils.isEquals(elemento.getTipo(), "Parte")) {
			intent = new Intent(this, FichaParteActivity.class);
            intent.putExtra("ID_PARTE", elemento.getId());
        } else if (StringUtils.isEquals(elemento.getTipo(), "Repaso")) {
		    intent = new Intent(this, FichaRepasoActivity.class);
		    intent.putExtra("ID_AVISO", elemento.getIdRel());
            intent.putExtra("ID_LINEA", elemento.getId());
        } else if (StringUtils.isEquals(elemento.getTipo(), "Incidencia")) {
            intent = new Intent(this, FichaIncidenciaActivity.class);
            intent.putExtra("ID_INCIDENCIA", elemento.getIdRel());
            intent.putExtra("ID_LINEA", elemento.getId());
		}
		
		if (intent != null) {
			startActivity(intent);
		}
	}
	
	/**
	 * Wires and refreshes the two signature images. A file name is the root path, /firmas/F and
	 * the operator code, then _ or _OCA_ and firma's id; for operator 12 and id 5 the names end in
	 * F12_5 and F12_OCA_5. The second image is filled only under the Company check that shows
	 * frame_oca.
	 */
	private void loadFirmas() {
		final String prefix = Company.getRootPath() + "/firmas/F" + DorderelApplication.getCodigoOperario();
		final String fileId = String.valueOf(firma.getId());
		
        ViewUtils.setOnClickListener(this, R.id.sign_customer, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	showFirma(prefix + "_" + fileId, SIGNATURE_CUSTOMER_ACTIVITY);
            }
        });
        ViewUtils.setOnClickListener(this, R.id.sign_operario2, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	showFirma(prefix + "_OCA_" + fileId, SIGNATURE_OPERARIO2_ACTIVITY);
            }
        });
			
		ViewUtils.fillImage(this, R.id.sign_customer, prefix + "_" + fileId);
		if (Company.isAlapont()) {
			ViewUtils.fillImage(this, R.id.sign_operario2, prefix + "_OCA_" + fileId);
		}
   }
	
	/**
	 * Saves the widgets first so the incidence check sees the current spinner value. Under one
	 * Company check a customer signature is refused when the incidence is above 0 and not 4:
	 * incidence 2 shows the message, while 0 or 4 opens the signature screen.
	 */
	private void showFirma(String fileName, int code) {
		updateModel();
		if (Company.isIbasa() 
		        && code ==SIGNATURE_CUSTOMER_ACTIVITY
		        && firma.getIncidenciaFirma() > 0 
		        && firma.getIncidenciaFirma() != 4) { // Con incidencia (distinta de 4) no se pide firma
			Toast.makeText(this, R.string.msg_no_firma, Toast.LENGTH_LONG).show();
		} else {
    		// The signature screen title carries the current date and time in the device's default
    		// format.
    		final String info = String.format("Firma agrupada en fecha %s",
    				DateFormat.getDateTimeInstance().format(new Date())); 
    
    		final Intent iSignature = new Intent(this, SignatureActivity.class);
    		final Bundle extras = new Bundle();
    		// When enabled, the questionnaire flag is sent as true only for the customer
    		// signature.
    		if (Company.isCuestionarioFirma()) {
    			extras.putBoolean("CUESTIONARIO", code == SIGNATURE_CUSTOMER_ACTIVITY);
    		}
    		extras.putString("file_id", fileName);
    		extras.putString("PARAM_TITLE", info);
    		iSignature.putExtras(extras);
    		
    		startActivityForResult(iSignature, code);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
	    super.onActivityResult(requestCode, resultCode, intent);
	    // A successful signature of either kind stamps fechaFirmaCliente with the current time,
	    // but only the customer one reads VAL1, which defaults to -1 when absent. A deletion
	    // clears the date only for the customer signature. Both cases reload the images.
	    if (requestCode == SIGNATURE_CUSTOMER_ACTIVITY || requestCode == SIGNATURE_OPERARIO2_ACTIVITY) {
	        if (resultCode == RESULT_OK) {
	            firma.setFechaFirmaCliente(new Date());
	            if (requestCode == SIGNATURE_CUSTOMER_ACTIVITY) {
	                firma.setValSer1(intent.getIntExtra("VAL1", -1));
	            }
	            loadFirmas();
	        } else if (resultCode == SignatureActivity.RESULT_DELETED) {
	            if (requestCode == SIGNATURE_CUSTOMER_ACTIVITY) {
	                firma.setFechaFirmaCliente(null);
	            }
	            loadFirmas();
	        }
	    }
	}
	
	/**
	 * Collects every broken rule into one message instead of stopping at the first, shows it as
	 * one toast and returns whether all rules held. Incidence 3 is rejected outright and skips the
	 * signer checks.
	 */
	private boolean validateModel() {
		boolean isValid = true;
		String msg = "";
		if (firma.getIncidenciaFirma() != 3) {
    		boolean hasFirmante = !StringUtils.isEmpty(firma.getFirmante());
    		// Whether a signer name is required depends on the incidence. It is switched off for
    		// an absent client under one Company check and for incidence 6 under another.
    		boolean seleccionaIncidencia = DorderelApplication.isPedirFirmante(firma.getIncidenciaFirma());
    		// Si el cliente está ausente en Inyman no se pide firmante
    		if (firma.isAusente() && Company.isInyman()) {
    		    seleccionaIncidencia = false;
    		}
    		// No se pide el firmante con incidencia 6 en DorderelE
    		if (firma.getIncidenciaFirma() == 6 && Company.isCamprubiDorderelE()) {
    		    seleccionaIncidencia = false;
    		}
    		if (seleccionaIncidencia && !hasFirmante && !firma.isAusente()) {
    			msg += "Debe especificar un firmante!\n";
    			isValid = false;
    		}
    		// A missing customer signature is an error only under two Company checks, for a
    		// present client, and when the incidence is none of 2, 5, 6 or 7. For example,
    		// incidence 1 with no signature date fails and incidence 5 passes.
    		if (firma.getFechaFirmaCliente() == null && !firma.isAusente() 
    				&& firma.getIncidenciaFirma() != 2 
    				&& firma.getIncidenciaFirma() != 7 
    				&& firma.getIncidenciaFirma() != 6
    				&& (Company.isCamprubiDorderelE() || Company.isPhilbert())
    				&& firma.getIncidenciaFirma() != 5) {
    			msg += "Falta la firma del cliente!\n";
    			isValid = false;
    		}
    		// An absent client must have no signature date and no signer name, except under the
    		// Company checks excluded on each rule.
    		if (firma.isAusente() && firma.getFechaFirmaCliente() != null && !Company.isBeltran()) {
    			msg += "No puede existir firma de cliente si está ausente!\n";
    			isValid = false;
    		}
    		if (firma.isAusente() && hasFirmante && !Company.isInapelsa() && !Company.isBeltran() && !Company.isExcel() && !Company.isIbasa()) {
    			msg += "No puede existir firmante si está ausente!\n";
    			isValid = false;
    		}
    		
    		if (Company.isDuplex() && StringUtils.isEmpty(firma.getObservacionesCalidad())) {
    		    msg += getString(R.string.msg_especificar_rut_firmante) + "\n";
    		    isValid = false;
    		}

		} else {
			msg += "No puede seleccionar firma agrupada!\n";
			isValid = false;
		}
		
		// The first non-null date among selected elements becomes the reference, and any later
		// selected date that differs as text sets distintasFechas. Selected dates A, null, B set
		// the flag, while A, null, A leave it clear.
		boolean haySeleccion = false;
		boolean distintasFechas = false;
		String date = "";
		if (firma.getElementos() != null) {
			for (ElementoFirmaExterna elemento : firma.getElementos()) {
				if (elemento.isSeleccionado()) {
					String fechaElemento = elemento.getFecha();
					if (StringUtils.isEmpty(date) && fechaElemento != null) {
						date = fechaElemento;
					}
					if (date != null && fechaElemento != null && !date.equals(fechaElemento)) {
						distintasFechas = true;
					}
					
					haySeleccion = true;
				}
			}
		}
		
		// Under one Company check, incidence 1 needs both the signer name and the floor.
		if (Company.isExcel() && firma.getIncidenciaFirma() == 1 ) {
			if (StringUtils.isEmpty(firma.getFirmante())) {
				msg += getResources().getText(R.string.msg_req_firmante) + "\n";
				isValid = false;
			}
			if (StringUtils.isEmpty(firma.getPisoFirmante())) {
				msg += getResources().getText(R.string.msg_req_piso) + "\n";
				isValid = false;
			}
		}
		if (!haySeleccion) {
			msg += "No hay ningún aviso ni engrase ni parte seleccionado!\n";
			isValid = false;
		}
		// Mixed dates are rejected only under the Company check that also shows frame_oca.
		if (distintasFechas && Company.isAlapont()) {
			msg += "Los partes deben ser del mismo día!\n";
			isValid = false;
		}
		
		if (!isValid) {
			Toast toast = Toast.makeText(this, msg, Toast.LENGTH_LONG);
			toast.setGravity(Gravity.TOP, 50, 50);
			// Under some Company checks the toast gets a black background and white text.
			if (Company.isBcn() || Company.isDepablos() || Company.isRamasest() || Company.isAkasha() || Company.isValls()) {
    			View view = toast.getView();
    			view.setBackgroundResource(android.R.color.black);
    			TextView text = (TextView) view.findViewById(android.R.id.message);
    			text.setTextColor(Color.WHITE);
			}
			toast.show();
		}
		
		return isValid;
	}
	
	/**
	 * Downloads items pending signature for the chosen date range. When the sync ends, it reloads
	 * with removeSelection true so the downloaded items replace the old list and selection. Empty
	 * date text, or a start after the end, shows a message instead.
	 */
	private void descargaFirmas() {
	
	    final String fechaInicio = ViewUtils.getStringView(this, R.id.fecha_inicio, null);
	    final String fechaFin = ViewUtils.getStringView(this, R.id.fecha_fin, null);
	    if (StringUtils.isEmpty(fechaInicio) || StringUtils.isEmpty(fechaFin)) {
	        Toast.makeText(this, getText(R.string.missing_date_interval).toString(), Toast.LENGTH_LONG).show();
	    } else if (from.getTime() > to.getTime()) {
	        Toast.makeText(this, getText(R.string.wrong_date_interval).toString(), Toast.LENGTH_LONG).show();
	    } else {
	        try {
	            SyncTask task = new SyncTask(this, R.string.sync_firmas_agrupadas, new OnSyncTaskEvent() {

	                @Override
	                public void onFinish() {
	                    loadModel(true);
	                }

	            }, fechaInicio, fechaFin);
	            // Descarga de firmas por rango de fechas
	            task.execute(28);

	        } catch (Exception e) {
	            Log.e("FichaFirmaExterna", e);
	        }
	    }
	}


   /**
    * Offers the contacts of the device on the selected element; when several elements are
    * selected, the last one in list order wins. Contacts are loaded once and cached on the
    * Aparato. Choosing one fills the signer name and floor in firma and reloads the widgets;
    * exceptions are only logged.
    */
   private void selectContacto() {
        try {
            List<ElementoFirmaExterna> elementos = firma.getElementos();
            if (elementos==null) {
                return;
            }
            String codigoAparato = null;
            for (ElementoFirmaExterna elemento : elementos) {
                if (elemento.isSeleccionado()) {
                    codigoAparato = elemento.getCodigoAparato();
                }
            }
            aparato = DataContext.getAparatos().getByCodigoAparato(codigoAparato);
            if (aparato == null)
                return;

            List<Contacto> contactos = aparato.getContactos();
            if (contactos == null) {
                contactos = DataContext.getContactos().getByAparato(aparato,
                        DorderelApplication.getConfig().isContactosPorAparato(), Company.isIncluirContactosAdmin());
                aparato.setContactos(contactos);
            }

            if (contactos == null || contactos.isEmpty()) {
                Toast.makeText(this, R.string.msg_info_no_hay_contactos, Toast.LENGTH_LONG).show();
                return;
            }

            String [] items = StringUtils.getContactosFriendlyList(contactos);
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.select_contacto);
            builder.setItems(items, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int item) {
                    // The dialog position indexes aparato's contact list directly, so
                    // getContactosFriendlyList must give one entry per contact in list order.
                    Contacto contactoAparato = aparato.getContactos().get(item);

                    firma.setFirmante(contactoAparato.getNombre());
                    firma.setPisoFirmante(contactoAparato.getPiso());
                    loadModel(false);
                }
            });

            final AlertDialog alert = builder.create();
            alert.show();

        } catch (Exception e) {
            Log.e(TAG, e);
        }
    }
	  
   /**
    * Builds comparators by date, client code or admin code, each a case-insensitive text
    * comparison, so date order follows the text of the date strings. Any other position returns
    * null, and loadModel then uses natural ordering.
    */
   private Comparator<ElementoFirmaExterna> getComparator(int order) {
       switch (order) {
       case 1: 
           return new Comparator<ElementoFirmaExterna>() {
               @Override
               public int compare(ElementoFirmaExterna item1, ElementoFirmaExterna item2) {
                   return item1.getFecha().compareToIgnoreCase(item2.getFecha());
               }
           };

       case 2: 
           return new Comparator<ElementoFirmaExterna>() {
               @Override
               public int compare(ElementoFirmaExterna item1, ElementoFirmaExterna item2) {
                   return item1.getCodigoCliente().compareToIgnoreCase(item2.getCodigoCliente());
               }
           };
       case 3: 
           return new Comparator<ElementoFirmaExterna>() {
               @Override
               public int compare(ElementoFirmaExterna item1, ElementoFirmaExterna item2) {
                   return item1.getCodigoAdmin().compareToIgnoreCase(item2.getCodigoAdmin());
               }
           };

       default: 
           break;
       }
       
       return null;
   }
	   
	
	
	/**
	 * Asks whether to print tickets. Both answers end in finishActivity, after printing for yes.
	 */
	private void promptPrintTickets() {
	    final AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    builder.setMessage(R.string.msg_imprimir_tickets).setCancelable(false)
	    .setIcon(android.R.drawable.ic_dialog_alert)
	    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
	        @Override
	        public void onClick(DialogInterface dialog, int which) {
	            printTickets();
	        }
	    }).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
	        @Override
	        public void onClick(DialogInterface dialog, int which) {
	            dialog.cancel();
	            finishActivity();
	        }
	    });
	    final AlertDialog alert = builder.create();
	    alert.show();
	}
	
   /**
    * Prints one ticket per selected Aviso or Parte, and under one Company check per OT, by the
    * element's own id. Engrase elements print once per group: getIdRel is tracked in grupos, so a
    * group with several selected lines prints a single ticket. A failing ticket shows its message,
    * the loop goes on, and the screen closes afterwards.
    */
   private void printTickets() {
        List<Integer> grupos = new ArrayList<Integer>();
       for (ElementoFirmaExterna elemento : firma.getElementos()) {
            PrintTicket ticket = null;
            if (elemento.isSeleccionado()) {
                if("Aviso".equals(elemento.getTipo())){
                    ticket = new PrintTicketAviso(this, elemento.getId());
                }
                if("Engrase".equals(elemento.getTipo()) && !grupos.contains(elemento.getIdRel()) ) {
                    grupos.add(elemento.getIdRel());
                    ticket = new PrintTicketEngrase(this, elemento.getIdRel());
                }
                if("Parte".equals(elemento.getTipo())) {
                    ticket = new PrintTicketParte(this, elemento.getId());
                }
                if("OT".equals(elemento.getTipo()) && Company.isAsvall()) {
                    ticket = new PrintTicketOT(this, elemento.getId(),0);
                }
                if (ticket != null) {
                    try {
                        ticket.printOnMainThread();
                    } catch (Exception e) {
                        Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
        finishActivity();
    }

    /**
     * Closes with RESULT_OK after a successful save, with or without printing.
     */
    private void finishActivity() {
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Reads the widgets and validates, then clears fechaTraspaso and marks the record finished
     * before storing it; an update count above 0 counts as success. On success it either prompts
     * for tickets or closes directly, per the application setting; on failure the screen stays
     * open and shows a message.
     */
    private boolean saveModel() {
        boolean saved = false;
        updateModel();
        if (validateModel()) {
            
            firma.setFechaTraspaso(null);
            firma.setFinalizado(true);
            if (DataContext.getFirmasExternas().update(firma) > 0) {
                if (DorderelApplication.isImprimirTicketAvisos()) {
                    promptPrintTickets();
                } else {
                    finishActivity();
                }
                saved = true;
            } else {
                Toast.makeText(this, "Error al grabar la firma externa!", Toast.LENGTH_LONG).show();
            }
        }
        return saved;
    }

	
	/**
	 * Deletes the record held in firma; it is called only from the cancel confirmation.
	 */
	private void discardModel() {
	    DataContext.getFirmasExternas().delete(firma);
	}
	

	
	// Acciones barra
	
	private class SaveFirmaAction extends AbstractAction {

    	/**
    	 * Home action of the bar, which opens the save confirmation.
    	 */
    	public SaveFirmaAction() {
    		super(R.drawable.ic_menu_edit);
    	}
    	
    	@Override
    	public void performAction(View view) {
    		doAccept();
    	}
    	
    }
	
	private class CancelFirmaAction extends AbstractAction {

    	/**
    	 * Bar action that opens the cancel confirmation.
    	 */
    	public CancelFirmaAction() {
    		super(R.drawable.ic_menu_close_clear_cancel);
    	}
    	
    	@Override
    	public void performAction(View view) {
    		doCancel();
    	}
    	
    }

}
