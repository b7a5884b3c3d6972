/*
 * Edits one equipment record (an Extintor) that belongs to a maintenance line, with a layout
 * chosen by a type code from the launching intent. onCreate finds the line and the record, looking
 * in saved state first and then in the intent extras. When there is no record, it creates and
 * stores a new one with preset checks, then shows or hides fields for the type. loadModel copies
 * the record into the views and updateModel copies the views back. Both run around resume, tab
 * changes, saving and state saving. The bar's accept button validates and stores the record;
 * cancel deletes the record only when this screen created it.
 */
package com.dorderel.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.dorderel.app.adapters.CilindrosAdapter;
import com.dorderel.app.adapters.OnViewsAdapterListener;
import com.dorderel.app.adapters.ViewsAdapter;
import com.dorderel.data.DataContext;
import com.dorderel.models.Cilindro;
import com.dorderel.models.Engrase;
import com.dorderel.models.Extintor;
import com.dorderel.models.LineaEngrase;
import com.dorderel.utils.StringUtils;
import com.dorderel.utils.ViewUtils;
import com.markupartist.android.widget.ActionBar;
import com.viewpagerindicator.TabPageIndicator;

import java.text.DateFormat;
import java.util.Date;

public class FichaExtintorActivity extends Activity {

	/**
	 * Key for the record id, used both in the launching intent's extras and in the saved instance
	 * state.
	 */
	public static final String PARAM_ID = "ID";
	/**
	 * Key for the type code; it is read only from the intent and never from saved state, so a
	 * recreated screen relies on the intent still carrying it.
	 */
	public static final String PARAM_TYPE = "TYPE";
	/**
	 * Key for the maintenance line id, used in intent extras and saved state alike; restoring
	 * state requires this key to be present.
	 */
	public static final String PARAM_ID_LINEA_ENGRASE = "ID_LINEA";
	
	/**
	 * Saved-state key only: it carries isNewLine across recreation so a cancel after rotation
	 * still deletes a record this screen created.
	 */
	private static final String PARAM_ISNEW = "PARAM_ISNEW";
	/**
	 * Request code for the date picker; showDateTime passes it to startActivityForResult and
	 * onActivityResult compares against it.
	 */
	private static final int TIME_DIALOG_ULTIMA_PRUEBA = 1;
	
	/**
	 * Page layouts for the tabbed screens, in tab order; each array must line up index by index
	 * with the matching title array (EA has 3 of each, BA has 2).
	 */
	private static final int[] CONTENT_VIEWS_EA = new int[] {
		R.layout.aparatos_edit_datostecnicos_gopla_ea_1,
		R.layout.aparatos_edit_datostecnicos_gopla_ea_2,
		R.layout.aparatos_edit_datostecnicos_gopla_ea_3,
	};
	private static final int[] CONTENT_VIEWS_BA = new int[] { 
		R.layout.aparatos_edit_datostecnicos_gopla_ba_1,
		R.layout.aparatos_edit_datostecnicos_gopla_ba_2,
	};

	/**
	 * Tab titles for the three EA pages; index i titles CONTENT_VIEWS_EA[i].
	 */
	private static final int[] CONTENT_TITLES_EA = new int[] { 
		R.string.datos_EA_1, 
		R.string.datos_EA_2, 
		R.string.datos_EA_3, 
		};
	
	/**
	 * Tab titles for the two BA pages; they reuse the first and third EA strings, so BA page 0 is
	 * titled datos_EA_1 and page 1 datos_EA_3.
	 */
	private static final int[] CONTENT_TITLES_BA = new int[] { 
		R.string.datos_EA_1, 
		R.string.datos_EA_3, 
		};

	/**
	 * The record being edited; every load, update, validation and save reads or writes this one
	 * object, and it is never null after onCreate.
	 */
	private Extintor extintor;
	/**
	 * The maintenance line that owns the record; its end date (getFechaFin) decides whether cancel
	 * asks for confirmation and whether cylinders can be added.
	 */
	private LineaEngrase linea;
	
	/**
	 * Type flags set from the intent's type code. At most one is true, because each compares
	 * against a different literal. With an unknown or missing code, none is set: the extintor
	 * layout is used, no title is set and the confirm texts stay null.
	 */
	private boolean isPCI;
	private boolean isPCO;
	private boolean isGas;
	private boolean isBie;
	private boolean isExtintor;
	private boolean isRociador;
	private boolean isBomba;
	private boolean isEA;
	private boolean isBA;
	/**
	 * True when this screen created the record, either in this run or in an earlier instance whose
	 * state was restored; discardModel deletes the record only in that case.
	 */
	private boolean isNewLine;
	/**
	 * Raw type code from the intent, written into the record's L_TIP on creation and again on
	 * every updateModel.
	 */
	private String type;
	
	//Para el uso del View Pager para mostrar varias pantallas con un solo view adapter
	private ViewsAdapter viewsAdapter;
	/**
	 * Pager and tab strip exist only for the EA and BA layouts; they stay null for every other
	 * type.
	 */
	private ViewPager pager;
	private TabPageIndicator titleIndicator;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        // Restored ids win over the intent. The line lookup uses 0 and the record lookup uses -1
        // when a key is absent, and isNewLine comes back so a recreated screen still knows whether
        // it owns the record.
        if (savedInstanceState != null && savedInstanceState.containsKey(PARAM_ID_LINEA_ENGRASE)) {
        	linea = DataContext.getEngrases().getByIdLineaEngrase(savedInstanceState.getInt(PARAM_ID_LINEA_ENGRASE, 0));
        	extintor = DataContext.getExtintores().getById(savedInstanceState.getInt(PARAM_ID, -1));
        	isNewLine = savedInstanceState.getBoolean(PARAM_ISNEW);
        }
        
		// Intent extras only fill in what saved state did not provide, but the type flags are
		// always rebuilt from the intent.
		if (getIntent() != null) {
			Bundle b = getIntent().getExtras();
			if (b != null) {
				// When both saved state and extras lack a record id, getById(-1) is what leaves
				// extintor null, which later triggers creation of a new record.
				if (linea==null) linea = DataContext.getEngrases().getByIdLineaEngrase(b.getInt(PARAM_ID_LINEA_ENGRASE, 0));
				if (extintor==null) extintor = DataContext.getExtintores().getById(b.getInt(PARAM_ID, -1));
				type = b.getString(PARAM_TYPE);
				if (StringUtils.isEquals(type, "EXT")) isExtintor=true;
				if (StringUtils.isEquals(type, "BIE")) isBie=true;
				if (StringUtils.isEquals(type, "PCI")) isPCI=true;
				if (StringUtils.isEquals(type, "PCO")) isPCO=true;
				if (StringUtils.isEquals(type, "GS")) isGas=true;
				if (StringUtils.isEquals(type, "ROC")) isRociador=true;
				if (StringUtils.isEquals(type, "BOM")) isBomba=true;
				if (StringUtils.isEquals(type, "EA")) isEA=true;
				if (StringUtils.isEquals(type, "BA")) isBA=true;
			}
		}
		
		// Rociador and Bomba get single fixed layouts. EA and BA share a tabbed layout whose pages
		// come from ViewsAdapter, and every other type (including an unknown code) falls through
		// to the extintor layout.
		if (isRociador || isBomba || isEA || isBA) {
			if (isRociador) setContentView(R.layout.aparatos_edit_datostecnicos_gopla_rociadores);
			else if (isBomba) setContentView(R.layout.aparatos_edit_datostecnicos_gopla_bombas);
			else if (isEA || isBA) {
				setContentView(R.layout.simple_tabs);
				// The adapter is built from the page and title arrays of the chosen type, so the
				// tab count is 3 for EA and 2 for BA.
				if (isEA) viewsAdapter = new ViewsAdapter(this, CONTENT_VIEWS_EA, CONTENT_TITLES_EA);
				else viewsAdapter = new ViewsAdapter(this, CONTENT_VIEWS_BA, CONTENT_TITLES_BA);
			    // onViewsLoaded calls loadModel because the tab pages' fields do not exist until
			    // the adapter has inflated them; filling earlier would find nothing to fill.
			    viewsAdapter.setOnViewsAdapterListener(new OnViewsAdapterListener() {
          		
					@Override
					public void onInstatiateItem(View layout, int position) {
						// Aqui se podrá cargar información específica de las telas
					}
					
					@Override
					public void onViewsLoaded() {
						loadModel();
					}
				});
				
		        // setOffscreenPageLimit with the full page count keeps every page within the
		        // retained range of any other. The fields of all tabs then remain in the view
		        // tree, where loadModel and updateModel look them up by id.
		        pager = (ViewPager)findViewById(R.id.pager);
		        pager.setOffscreenPageLimit(viewsAdapter.getCount());
		        pager.setAdapter(viewsAdapter);
		        titleIndicator = (TabPageIndicator)findViewById(R.id.indicator);
				titleIndicator.setViewPager(pager);
				titleIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
					@Override
					public void onPageScrolled(int arg0, float arg1, int arg2) {
						
					}
	            
					@Override
					public void onPageScrollStateChanged(int arg0) {
						
					}
	            
					// On a tab switch, updateModel runs before loadModel, so values typed on the
					// page just left reach the record before the views are refilled from it. The
					// cylinder list is refreshed only when the selected page is the ea_2 layout.
					@Override
					public void onPageSelected(int page) {
						updateModel();
						loadModel();
						if (viewsAdapter.getPageLayoutId(page) == R.layout.aparatos_edit_datostecnicos_gopla_ea_2) {
							loadCilindros(false);
						}
	                }
				});
			}
		}
		else setContentView(R.layout.aparatos_edit_datostecnicos_gopla_extintores);
		
		// Both layout families must contain an ActionBar with id actionbar. The home action saves,
		// and the added action cancels; together with the blocked back key, these are the only
		// ways out.
		ActionBar actionbar = (ActionBar) findViewById(R.id.actionbar);
		actionbar.setHomeAction(new SaveExtintorAction());
		actionbar.addAction(new CancelExtintorAction());
		
		if (isExtintor) actionbar.setTitle("Extintores");
		else if (isBie) actionbar.setTitle("Bies/Columnas");
		else if (isPCI) actionbar.setTitle("Detectores PCI");
		else if (isPCO) actionbar.setTitle("Detectores CO");
		else if (isGas) actionbar.setTitle("Detectores Gas");
		else if (isRociador) actionbar.setTitle("Rociadores");
		else if (isBomba) actionbar.setTitle("Bombas");
		else if (isEA) actionbar.setTitle("Extinción Automática");
		else if (isBA) actionbar.setTitle("Bomba de Achique");
		
		// The OR keeps a restored true value: a record created by an earlier instance stays marked
		// as new even though it now loads by id.
		isNewLine|=extintor==null;
		if (extintor==null) {
			// A new record needs the line to be present; the line's engrase is reloaded by id to
			// copy its equipment code into L_CODAPA.
			Engrase engrase = DataContext.getEngrases().getById(linea.getEngrase().getId());
			// The new record's number follows the highest one already on the line: if getMaxPos
			// returns 4, L_NUM becomes "5".
			long maxl_num = DataContext.getExtintores().getMaxPos(linea.getId());
			extintor = new Extintor();
			extintor.setIdLineaEngrase(linea.getId());
			extintor.setL_NUM(String.valueOf(maxl_num+1));
			extintor.setL_CODAPA(engrase.getCodigoAparato());
			extintor.setL_TIP(type);
		
			//Marcar todos los check para los extintores nuevos
			if (isRociador || isBomba || isEA || isBA) {
				// Each of the four special types presets its own group of check fields to true.
				// These are the same fields that loadModel and updateModel bind for that type.
				if (isRociador) {
					extintor.setL_ESTVAL(true);
					extintor.setL_ESTHUS(true);
					extintor.setL_LIM(true);
					extintor.setL_MAN(true);
					extintor.setL_ESTINS(true);
					extintor.setL_PUNPRU(true);
					extintor.setL_PRUGON(true);
					extintor.setL_SEÑDET(true);
					extintor.setL_SEÑPRE(true);
				}
				else if (isBomba) {
					extintor.setL_MOT(true);
					extintor.setL_CONELE(true);
					extintor.setL_SISARR(true);
					extintor.setL_TUB(true);
					extintor.setL_LIM(true);
				}
				else if (isBA) {
					extintor.setL_FUNMOT(true);
					extintor.setL_CONELE(true);
					extintor.setL_INTNIV(true);
					extintor.setL_CONTUB(true);
					extintor.setL_CONTUB(true);
					extintor.setL_LIMCAR(true);
					extintor.setL_ELEOBS(true);
				}
				else if (isEA) {
					extintor.setL_ESTCEN(true);
					extintor.setL_ESTBAT(true);
					extintor.setL_TENCAR(true);
					extintor.setL_ALIRED(true);
					extintor.setL_TOMTIE(true);
					extintor.setL_ENCPIL(true);
					extintor.setL_PRUAVE(true);
					extintor.setL_RESAVE(true);
					extintor.setL_PARACU(true);
					extintor.setL_PRUALA(true);
					extintor.setL_RESALA(true);
					extintor.setL_DESZON(true);
					extintor.setL_TRATEL(true);
					extintor.setL_SEÑCEN(true);
					extintor.setL_FUEALI(true);
				}
			}
			else {
				// Types on the extintor layout all start with the same ten checks. Bie adds three,
				// and the three detector types add two more.
				extintor.setL_ACC(true);
				extintor.setL_ALT(true);
				extintor.setL_CAD(true);
				extintor.setL_DESPOL(true);
				extintor.setL_ESTCONS(true);
				extintor.setL_MAN(true);
				extintor.setL_PES(true);
				extintor.setL_PLASEN(true);
				extintor.setL_PRE(true);
				extintor.setL_VAL(true);
				
				if (isBie) {
					extintor.setL_JUN(true);
					extintor.setL_RAC(true);
					extintor.setL_MNM(true);
				}
				if (isPCI || isPCO || isGas) {
					extintor.setL_BAT(true);
					extintor.setL_FUN(true);
				}
			}
		}

		// From here on, views are only adjusted for the extintor layout. fillSpinner loads the
		// type spinner from a label array and a value array, with a different pair per type.
		if (isExtintor) {
			ViewUtils.fillSpinner(this, R.id.ext_l_tipbot, R.array.apa_ext_l_tipbot_array, R.array.apa_ext_l_tipbot_values_array);
			ViewUtils.setVisibility(this, R.id.ext_l_col_plasen, View.VISIBLE);
		} else if (isBie) {
			// Bie reuses the extintor layout: it relabels the number field, hides fields that do
			// not apply, and shows the joint, hose, pressure and last-test-date fields.
			ViewUtils.setText(this, R.id.num_ext_text, "Nº Bie/Columna Seca");
			ViewUtils.fillSpinner(this, R.id.ext_l_tipbot, R.array.apa_ext_l_tipbot_bie_array, R.array.apa_ext_l_tipbot_bie_values_array);
			ViewUtils.setVisibility(this, R.id.ext_l_col_plasen, View.VISIBLE);
			ViewUtils.setVisibility(this, R.id.ext_l_numser_text, View.GONE);
			ViewUtils.setVisibility(this, R.id.ext_l_numser, View.GONE);
			ViewUtils.setVisibility(this, R.id.ext_l_fab_text, View.GONE);
			ViewUtils.setVisibility(this, R.id.ext_l_framefab, View.GONE);
			ViewUtils.setVisibility(this, R.id.ext_l_cad, View.GONE);
			ViewUtils.setVisibility(this, R.id.ext_l_pes, View.GONE);
			ViewUtils.setVisibility(this, R.id.ext_l_alt, View.GONE);
			ViewUtils.setVisibility(this, R.id.ext_l_pre, View.GONE);
			ViewUtils.setVisibility(this, R.id.ext_l_despol, View.GONE);
			ViewUtils.setVisibility(this, R.id.ext_l_ret_text, View.GONE);
			ViewUtils.setVisibility(this, R.id.ext_L_frameRet, View.GONE);

			ViewUtils.setVisibility(this, R.id.ext_l_jun, View.VISIBLE);
			ViewUtils.setVisibility(this, R.id.ext_l_tras_jun, View.VISIBLE);
			ViewUtils.setVisibility(this, R.id.ext_l_mnm, View.VISIBLE);
			ViewUtils.setVisibility(this, R.id.ext_l_fec_ult_pru_text, View.VISIBLE);
			ViewUtils.setVisibility(this, R.id.ext_l_fec_ult_pru, View.VISIBLE);
			
			ViewUtils.setVisibility(this, R.id.ext_l_mod_text, View.VISIBLE);
			ViewUtils.setText(this, R.id.ext_l_mod_text, "Marca/Modelo");
			ViewUtils.setVisibility(this, R.id.ext_l_mod, View.VISIBLE);
			
			ViewUtils.setVisibility(this, R.id.ext_l_pre_bie_text, View.VISIBLE);
			ViewUtils.setVisibility(this, R.id.ext_l_pre_bie, View.VISIBLE);
			

			// The last-test date is edited through a separate activity. Tapping the field opens it
			// with the stored date, and the result arrives in onActivityResult.
			TextView fecPru = (TextView) findViewById(R.id.ext_l_fec_ult_pru);
			if (fecPru!=null) {
				fecPru.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						showDateTime(TIME_DIALOG_ULTIMA_PRUEBA, extintor.getL_FECPRU());
					}
				});
				
			}
		}
		
		// The three detector types share this block. Only PCI and CO show the two battery columns,
		// and each sets its own number label and spinner arrays.
		if (isPCI || isPCO || isGas) {
			if (isPCI) ViewUtils.setText(this, R.id.num_ext_text, "Nº Protección contra incendios");
			if (isPCO) ViewUtils.setText(this, R.id.num_ext_text, "Nº Detector CO");
			if (isGas) ViewUtils.setText(this, R.id.num_ext_text, "Nº Detector de Gas");
			
			if (isPCI) ViewUtils.fillSpinner(this, R.id.ext_l_tipbot, R.array.apa_ext_l_tipbot_pci_array, R.array.apa_ext_l_tipbot_pci_values_array);
			else if (isPCO || isGas) ViewUtils.fillSpinner(this, R.id.ext_l_tipbot, R.array.apa_ext_l_tipbot_pco_array, R.array.apa_ext_l_tipbot_pco_values_array);
			if (isPCI || isPCO) {
				ViewUtils.setVisibility(this, R.id.ext_l_col_bat2, View.VISIBLE);
				ViewUtils.setVisibility(this, R.id.ext_l_col_bat72, View.VISIBLE);
			}
			ViewUtils.setVisibility(this, R.id.ext_l_mod_text, View.VISIBLE);
			ViewUtils.setVisibility(this, R.id.ext_l_mod, View.VISIBLE);
			ViewUtils.setVisibility(this, R.id.ext_l_num_zon_text, View.VISIBLE);
			ViewUtils.setVisibility(this, R.id.ext_l_num_zon, View.VISIBLE);
			ViewUtils.setVisibility(this, R.id.ext_l_bat, View.VISIBLE);
			ViewUtils.setVisibility(this, R.id.ext_l_fun, View.VISIBLE);
			ViewUtils.setVisibility(this, R.id.ext_l_mar_text, View.VISIBLE);
			ViewUtils.setVisibility(this, R.id.ext_l_mar, View.VISIBLE);
			
			ViewUtils.setVisibility(this, R.id.ext_l_numser_text, View.GONE);
			ViewUtils.setVisibility(this, R.id.ext_l_numser, View.GONE);
			ViewUtils.setVisibility(this, R.id.ext_l_fab_text, View.GONE);
			ViewUtils.setVisibility(this, R.id.ext_l_framefab, View.GONE);
			ViewUtils.setVisibility(this, R.id.ext_l_ret_text, View.GONE);
			ViewUtils.setVisibility(this, R.id.ext_L_frameRet, View.GONE);
			ViewUtils.setVisibility(this, R.id.ext_l_fab_text, View.GONE);
			ViewUtils.setVisibility(this, R.id.ext_l_cad, View.GONE);
			ViewUtils.setVisibility(this, R.id.ext_l_fab_text, View.GONE);
			ViewUtils.setVisibility(this, R.id.ext_l_pes, View.GONE);
			ViewUtils.setVisibility(this, R.id.ext_l_fab_text, View.GONE);
			ViewUtils.setVisibility(this, R.id.ext_l_pre, View.GONE);
			ViewUtils.setVisibility(this, R.id.ext_l_fab_text, View.GONE);
			ViewUtils.setVisibility(this, R.id.ext_l_plasen, View.GONE);
			ViewUtils.setVisibility(this, R.id.ext_l_alt, View.GONE);
			ViewUtils.setVisibility(this, R.id.ext_l_val, View.GONE);
			ViewUtils.setVisibility(this, R.id.ext_l_man, View.GONE);
			ViewUtils.setVisibility(this, R.id.ext_l_despol, View.GONE);
		}
		
		// The work spinner exists only on the extintor layout. Extinguishers use their own option
		// arrays and the other types on that layout share a second pair.
		if (!isRociador && !isBomba && !isEA && !isBA) {
			if (isExtintor) ViewUtils.fillSpinner(this, R.id.ext_l_trab, R.array.apa_extintor_l_trab_array, R.array.apa_extintor_l_trab_values_array);
			else ViewUtils.fillSpinner(this, R.id.ext_l_trab, R.array.apa_ext_l_trab_array, R.array.apa_ext_l_trab_values_array);
		}
		
		// The record is stored before the screen is used, so a new record already exists in
		// storage from here on. This is why discardModel has to delete it when a new record is
		// cancelled.
		DataContext.getExtintores().update(extintor);
	}
	
	@Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
		
		// The screen is copied into the model and the record is stored, so the record that onCreate
		// reloads by id holds what was typed. The line is stored as well.
		updateModel();
		DataContext.getExtintores().update(extintor);
        DataContext.getEngrases().update(linea);
		// The ids written here are the ones the restore branch of onCreate reads, and the record's
		// id comes from the update just above.
		outState.putInt(PARAM_ID, extintor.getId());
		outState.putInt(PARAM_ID_LINEA_ENGRASE, linea.getId());
		outState.putBoolean(PARAM_ISNEW, isNewLine);
	}
	
	/**
	 * Runs after onCreate and on every return to the screen, refilling the views from the record.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		loadModel();
	}
	
	@Override
    public void onBackPressed() {
		// Solo se puede salir a través de los botones de la barra
		return;
	}
	
	/**
	 * Bound as the bar's home action; it only opens the confirmation in doAccept.
	 */
	private class SaveExtintorAction extends ActionBar.AbstractAction {

		public SaveExtintorAction() {
			super(R.drawable.ic_menu_edit);
		}

		@Override
		public void performAction(View view) {
			doAccept();
		}

	}
	
	/**
	 * Added as the second bar action; it goes through doCancel, which may confirm and discard.
	 */
	private class CancelExtintorAction extends ActionBar.AbstractAction {

		public CancelExtintorAction() {
			super(R.drawable.ic_menu_close_clear_cancel);
		}

		@Override
		public void performAction(View view) {
			doCancel();
		}

	}
	
	/**
	 * Asks before saving, with a message worded for the current type. On "Sí", saveModel may still
	 * reject the data, leaving the user on this screen with an error toast.
	 */
	private void doAccept() {
		String text = null;
		if (isExtintor) text = "¿Desea grabar el extintor?";
		else if (isBie) text = "¿Desea grabar el bie?";
		else if (isPCI) text = "¿Desea grabar el PCI?";
		else if (isPCO) text = "¿Desea grabar el detector de CO?";
		else if (isGas) text = "¿Desea grabar el detector de Gas?";
		else if (isRociador) text = "¿Desea grabar el rociador?";
		else if (isBomba) text = "¿Desea grabar la bomba?";
		else if (isEA) text = "¿Desea grabar la Extinción Automática?";
		else if (isBA) text = "¿Desea grabar la Bomba de Achique?";
		
		// setCancelable(false) stops the back key from dismissing the dialog, so the user must
		// choose one of its two buttons.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(text)
			.setCancelable(false)
			.setIcon(android.R.drawable.ic_dialog_alert)
			.setPositiveButton("Sí", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					saveModel();
				}
			})
			.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			});
		AlertDialog alert = builder.create();
  		alert.show();
	}
	
	/**
	 * Leaves the screen with RESULT_CANCELED. While the line has no end date, the user must
	 * confirm and the record is discarded if this screen created it. Once the line has an end
	 * date, the screen closes at once and nothing is deleted.
	 */
	private void doCancel() {
		if (linea.getFechaFin() == null) {
			String text = null;
			if (isExtintor) text = "¿Desea cancelar el extintor?";
			else if (isBie) text = "¿Desea cancelar el bie?";
			else if (isPCI) text = "¿Desea cancelar el PCI?";
			else if (isPCO) text = "¿Desea cancelar el detector de CO?";
			else if (isGas) text = "¿Desea cancelar el detector de Gas?";
			else if (isRociador) text = "¿Desea cancelar el rociador?";
			else if (isBomba) text = "¿Desea cancelar la bomba?";
			else if (isEA) text = "¿Desea cancelar la Extinción Automática?";
			else if (isBA) text = "¿Desea cancelar la Bomba de Achique?";
			
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(text)
				.setCancelable(false)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setPositiveButton("Sí", new DialogInterface.OnClickListener() {
					// Discard happens before finish, so a record created by this screen is removed
					// before the caller receives the result.
					public void onClick(DialogInterface dialog, int id) {
						discardModel();
						setResult(RESULT_CANCELED);
						finish();
					}
				})
				.setNegativeButton("No", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
			AlertDialog alert = builder.create();
	  		alert.show();
		}
		else {
			setResult(RESULT_CANCELED);
			finish();
		}
	}
	
	
	
	/**
	 * Copies the record into the views for the current type. Each branch mirrors the same branch
	 * of updateModel with the same view ids, so a field added to one must be added to the other to
	 * survive a tab switch or a save.
	 */
	private void loadModel() {
		if (!isRociador && !isBomba && !isEA && !isBA) {
			ViewUtils.fillString(this, R.id.ext_l_num, extintor.getL_NUM());
			ViewUtils.fillString(this, R.id.ext_l_sit, extintor.getL_SIT());
			ViewUtils.fillString(this, R.id.ext_l_numser, extintor.getL_NUMSER());
			ViewUtils.fillString(this, R.id.ext_l_fabano, extintor.getL_FABANO());
			// Months are stored as text written by updateModel from a spinner position. For
			// example, a stored month whose text parses to 3 selects spinner position 3, and a
			// null month leaves the spinner untouched.
			if (extintor.getL_FABMES() != null) ViewUtils.setSpinnerItem(this, R.id.ext_l_fabmes, Integer.parseInt(extintor.getL_FABMES()));
			ViewUtils.fillString(this, R.id.ext_l_retano, extintor.getL_RETANO());
			if (extintor.getL_RETMES() != null) ViewUtils.setSpinnerItem(this, R.id.ext_l_retmes, Integer.parseInt(extintor.getL_RETMES()));
			ViewUtils.setSpinnerItem(this, R.id.ext_l_tipbot, extintor.getL_TIPBOT());
			ViewUtils.setSpinnerItem(this, R.id.ext_l_trab, extintor.getL_TRAB());
			ViewUtils.fillBoolean(this, R.id.ext_l_cad, extintor.isL_CAD());
			// Both branches fill weight and pressure; extinguishers also fill the discharge check.
			if (!isExtintor) {
				ViewUtils.fillBoolean(this, R.id.ext_l_pes, extintor.isL_PES());
				ViewUtils.fillBoolean(this, R.id.ext_l_pre, extintor.isL_PRE());
			}
			else {
				ViewUtils.fillBoolean(this, R.id.ext_l_pes, extintor.isL_PES());
				ViewUtils.fillBoolean(this, R.id.ext_l_pre, extintor.isL_PRE());
				ViewUtils.fillBoolean(this, R.id.ext_l_des, extintor.isL_DESEXT());
			}
			ViewUtils.fillBoolean(this, R.id.ext_l_plasen, extintor.isL_PLASEN());
			ViewUtils.fillBoolean(this, R.id.ext_l_col_plasen, extintor.isL_COLPLASEN());
			ViewUtils.fillBoolean(this, R.id.ext_l_alt, extintor.isL_ALT());
			ViewUtils.fillBoolean(this, R.id.ext_l_acc, extintor.isL_ACC());
			ViewUtils.fillBoolean(this, R.id.ext_l_estcons, extintor.isL_ESTCONS());
			ViewUtils.fillBoolean(this, R.id.ext_l_val, extintor.isL_VAL());
			ViewUtils.fillBoolean(this, R.id.ext_l_man, extintor.isL_MAN());
			ViewUtils.fillBoolean(this, R.id.ext_l_despol, extintor.isL_DESPOL());
			ViewUtils.fillString(this, R.id.ext_l_obs, extintor.getL_OBS());
			
			if (isBie) {
				// The last-test date uses the default locale's date-time format and is filled only
				// when set; the ext_l_mod field shows L_MAR for this type.
				DateFormat df = DateFormat.getDateTimeInstance();
				
				ViewUtils.fillBoolean(this, R.id.ext_l_jun, extintor.isL_JUN());
				ViewUtils.fillBoolean(this, R.id.ext_l_tras_jun, extintor.isL_RAC());
				ViewUtils.fillBoolean(this, R.id.ext_l_mnm, extintor.isL_MNM());
				if (extintor.getL_FECPRU() != null) ViewUtils.fillString(this, R.id.ext_l_fec_ult_pru, df.format(extintor.getL_FECPRU()));
				ViewUtils.fillString(this, R.id.ext_l_mod, extintor.getL_MAR());
				ViewUtils.fillDouble(this, R.id.ext_l_pre_bie, extintor.getL_PREBIE(), true);
			}
			
			// For detectors, ext_l_mod holds L_MOD and a separate ext_l_mar holds L_MAR, unlike
			// Bie, where ext_l_mod holds L_MAR.
			if (isPCI || isPCO || isGas) {
				ViewUtils.fillString(this, R.id.ext_l_mar, extintor.getL_MAR());
				ViewUtils.fillString(this, R.id.ext_l_mod, extintor.getL_MOD());
				ViewUtils.fillString(this, R.id.ext_l_num_zon, extintor.getL_NUMZON());
				ViewUtils.fillBoolean(this, R.id.ext_l_bat, extintor.isL_BAT());
				ViewUtils.fillBoolean(this, R.id.ext_l_fun, extintor.isL_FUN());
				if (isPCI || isPCO) {
					ViewUtils.fillBoolean(this, R.id.ext_l_col_bat2, extintor.isL_COLPLABAT());
					ViewUtils.fillBoolean(this, R.id.ext_l_col_bat72, extintor.isL_COLPLABAT2());
				}
			}
		}
		else if (isRociador) {
			// Rociador, Bomba, EA and BA read their own view ids on their own layouts. Several
			// fields such as L_MAR, L_MOD, L_LIM and L_CONELE are shared record fields reused by
			// more than one type.
			ViewUtils.fillString(this, R.id.roc_l_mar, extintor.getL_MAR());
			ViewUtils.fillString(this, R.id.roc_l_mod, extintor.getL_MOD());
			ViewUtils.fillDouble(this, R.id.roc_l_pres_aco, extintor.getL_PREACO(), true);
			ViewUtils.fillDouble(this, R.id.roc_l_pres_cam, extintor.getL_PRECAM(), true);
			ViewUtils.fillBoolean(this, R.id.roc_l_est_val, extintor.isL_ESTVAL());
			ViewUtils.fillBoolean(this, R.id.roc_l_est_hus, extintor.isL_ESTHUS());
			ViewUtils.fillBoolean(this, R.id.roc_l_lim, extintor.isL_LIM());
			ViewUtils.fillBoolean(this, R.id.roc_l_man, extintor.isL_MAN());
			ViewUtils.fillBoolean(this, R.id.roc_l_est_ins, extintor.isL_ESTINS());
			ViewUtils.fillBoolean(this, R.id.roc_l_pun_pru, extintor.isL_PUNPRU());
			ViewUtils.fillBoolean(this, R.id.roc_l_pru_gon, extintor.isL_PRUGON());
			ViewUtils.fillBoolean(this, R.id.roc_l_sen_det_flu, extintor.isL_SEÑDET());
			ViewUtils.fillBoolean(this, R.id.roc_l_sen_pres, extintor.isL_SEÑPRE());
			ViewUtils.fillString(this, R.id.roc_l_inc, extintor.getL_INC());
		}
		else if (isBomba) {
			// The pump screen holds two pumps, a PCI one and a jockey one, each with its own make,
			// model and two numeric values.
			ViewUtils.fillString(this, R.id.bom_l_mar_pci, extintor.getL_MARPCI());
			ViewUtils.fillString(this, R.id.bom_l_mod_pci, extintor.getL_MODPCI());
			ViewUtils.fillDouble(this, R.id.bom_l_cau_pci, extintor.getL_CAUPCI(), true);
			ViewUtils.fillDouble(this, R.id.bom_l_hm_pci, extintor.getL_HMPCI(), true);
			ViewUtils.fillString(this, R.id.bom_l_mar_joc, extintor.getL_MARJOC());
			ViewUtils.fillString(this, R.id.bom_l_mod_joc, extintor.getL_MODJOC());
			ViewUtils.fillDouble(this, R.id.bom_l_cau_joc, extintor.getL_CAUJOC(), true);
			ViewUtils.fillDouble(this, R.id.bom_l_hm_joc, extintor.getL_HMJOC(), true);
			ViewUtils.fillBoolean(this, R.id.bom_l_mot, extintor.isL_MOT());
			ViewUtils.fillBoolean(this, R.id.bom_l_con_ele, extintor.isL_CONELE());
			ViewUtils.fillBoolean(this, R.id.bom_l_sis_arr, extintor.isL_SISARR());
			ViewUtils.fillBoolean(this, R.id.bom_l_tub, extintor.isL_TUB());
			ViewUtils.fillBoolean(this, R.id.bom_l_lim, extintor.isL_LIM());
			ViewUtils.fillString(this, R.id.bom_l_inc, extintor.getL_INC());
		}
		else if (isEA) {
			ViewUtils.fillString(this, R.id.ea_l_mar, extintor.getL_MARCEN());
			ViewUtils.fillString(this, R.id.ea_l_mod, extintor.getL_MODCEN());
			ViewUtils.fillString(this, R.id.ea_l_ref, extintor.getL_REF());
			ViewUtils.fillString(this, R.id.ea_l_ubi, extintor.getL_UBI());
			ViewUtils.fillInteger(this, R.id.ea_l_numzon, extintor.getL_NUMZONEA(), true);
			ViewUtils.fillInteger(this, R.id.ea_l_numEle, extintor.getL_NUMELE(), true);
			ViewUtils.fillString(this, R.id.ea_l_cen, extintor.getL_CEN());
			ViewUtils.fillString(this, R.id.ea_l_detTem, extintor.getL_DETTEM());
			ViewUtils.fillString(this, R.id.ea_l_pulDis, extintor.getL_PULDIS());
			ViewUtils.fillString(this, R.id.ea_l_pulPar, extintor.getL_PULPAR());
			ViewUtils.fillString(this, R.id.ea_l_sir, extintor.getL_SIR());
			ViewUtils.fillString(this, R.id.ea_l_ind, extintor.getL_IND());
			ViewUtils.fillString(this, R.id.ea_l_rotExt, extintor.getL_ROTEXT());
			ViewUtils.fillBoolean(this, R.id.ea_l_estGenCen, extintor.isL_ESTCEN());
			ViewUtils.fillBoolean(this, R.id.ea_l_estBat, extintor.isL_ESTBAT());
			ViewUtils.fillBoolean(this, R.id.ea_l_tenCar, extintor.isL_TENCAR());
			ViewUtils.fillBoolean(this, R.id.ea_l_aliRed, extintor.isL_ALIRED());
			ViewUtils.fillBoolean(this, R.id.ea_l_tomTie, extintor.isL_TOMTIE());
			ViewUtils.fillBoolean(this, R.id.ea_l_encPil, extintor.isL_ENCPIL());
			ViewUtils.fillBoolean(this, R.id.ea_l_pruAve, extintor.isL_PRUAVE());
			ViewUtils.fillBoolean(this, R.id.ea_l_resAve, extintor.isL_RESAVE());
			ViewUtils.fillBoolean(this, R.id.ea_l_parAcu, extintor.isL_PARACU());
			ViewUtils.fillBoolean(this, R.id.ea_l_pruAla, extintor.isL_PRUALA());
			ViewUtils.fillBoolean(this, R.id.ea_l_resAla, extintor.isL_RESALA());
			ViewUtils.fillBoolean(this, R.id.ea_l_desZon, extintor.isL_DESZON());
			ViewUtils.fillBoolean(this, R.id.ea_l_traTel, extintor.isL_TRATEL());
			ViewUtils.fillBoolean(this, R.id.ea_l_senCen, extintor.isL_SEÑCEN());
			ViewUtils.fillBoolean(this, R.id.ea_l_fueAli, extintor.isL_FUEALI());
			ViewUtils.fillString(this, R.id.ea_l_obs, extintor.getL_OBSEA());
		}
		else if (isBA) {
			ViewUtils.fillString(this, R.id.ba_l_mar, extintor.getL_MAR());
			ViewUtils.fillString(this, R.id.ba_l_mod, extintor.getL_MOD());
			ViewUtils.fillString(this, R.id.ba_l_obs, extintor.getL_OBSBA());
			ViewUtils.fillString(this, R.id.ba_l_cau, extintor.getL_CAUBA());
			ViewUtils.fillString(this, R.id.ba_l_hm, extintor.getL_HMBA());
			ViewUtils.fillBoolean(this, R.id.ba_l_funMot, extintor.isL_FUNMOT());
			ViewUtils.fillBoolean(this, R.id.ba_l_conEle, extintor.isL_CONELE());
			ViewUtils.fillBoolean(this, R.id.ba_l_intNiv, extintor.isL_INTNIV());
			ViewUtils.fillBoolean(this, R.id.ba_l_conTub, extintor.isL_CONTUB());
			ViewUtils.fillBoolean(this, R.id.ba_l_limCar, extintor.isL_LIMCAR());
			ViewUtils.fillBoolean(this, R.id.ba_l_eleObs, extintor.isL_ELEOBS());
		}
	}
	
	//Para actualizar los cilindros en la pantalla
	private void loadCilindros(boolean force) {
		// The cylinder list exists only on one EA page, so with any other layout findViewById
		// returns null and nothing happens.
		ListView list = (ListView) findViewById(R.id.list_cilindros);
		if (list != null) {
			// Cylinders are loaded from storage once and then kept on the record; every shown call
			// passes force=false, so only the first call reads storage.
			if ((extintor.getCilindros() == null) || (force)) extintor.setCilindros(DataContext.getExtintores().getAllLineasByIdExtintor(extintor.getId()));
			// The adapter is given the record's own cylinder list and whether the line has an end
			// date.
			final CilindrosAdapter adapter = new CilindrosAdapter(this, R.layout.cilindros_row, extintor.getCilindros(), linea.getFechaFin() != null);
			list.setAdapter(adapter);
			
			// The add button is wired only while the line has no end date.
			if (linea.getFechaFin() == null) {
				ViewUtils.setOnClickListener(this, R.id.btnAddCil, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// A new cylinder goes to the front of the list and is stored at once,
						// independently of the record's later save, before the list is redrawn.
						Cilindro cil = new Cilindro();
						
						cil.setExtintor(extintor);
						extintor.getCilindros().add(0, cil);
						
						DataContext.getExtintores().update(cil);
						adapter.notifyDataSetChanged();
						ViewUtils.hideKeyboard(FichaExtintorActivity.this);
					}
				});
			}
		}
	}
	
	/**
	 * Reads the views back into the record for the current type, mirroring loadModel. Each getter
	 * receives the view id together with the record's present value for that field.
	 */
	private void updateModel() {
		extintor.setL_TIP(type);
		if (!isRociador && !isBomba && !isEA && !isBA) {
			extintor.setL_SIT(ViewUtils.getStringView(this, R.id.ext_l_sit, extintor.getL_SIT()));
			extintor.setL_NUMSER(ViewUtils.getStringView(this, R.id.ext_l_numser, extintor.getL_NUMSER()));
			extintor.setL_FABANO(ViewUtils.getStringView(this, R.id.ext_l_fabano, extintor.getL_FABANO()));
			// The month spinners are read by position with -1 as the default; only a position of 0
			// or more is written, as a string zero-filled to two characters, which loadModel
			// parses back with Integer.parseInt.
			int fabMes = ViewUtils.getSpinnerSelectionView(this, R.id.ext_l_fabmes, -1);
			if (fabMes >= 0) extintor.setL_FABMES(StringUtils.zeroFill(String.valueOf(fabMes), 2));
			extintor.setL_RETANO(ViewUtils.getStringView(this, R.id.ext_l_retano, extintor.getL_RETANO()));
			int retMes = ViewUtils.getSpinnerSelectionView(this, R.id.ext_l_retmes, -1);
			if (retMes >= 0) extintor.setL_RETMES(StringUtils.zeroFill(String.valueOf(retMes), 2));
			extintor.setL_TIPBOT(ViewUtils.getSpinnerView(this, R.id.ext_l_tipbot, extintor.getL_TIPBOT()));
			extintor.setL_TRAB(ViewUtils.getSpinnerView(this, R.id.ext_l_trab, extintor.getL_TRAB()));
			extintor.setL_CAD(ViewUtils.getBooleanView(this, R.id.ext_l_cad, extintor.isL_CAD()));
			// Both branches read weight and pressure. Extinguishers also read the integer weight
			// and pressure fields and the discharge check.
			if (!isExtintor) {
				extintor.setL_PES(ViewUtils.getBooleanView(this, R.id.ext_l_pes, extintor.isL_PES()));
				extintor.setL_PRE(ViewUtils.getBooleanView(this, R.id.ext_l_pre, extintor.isL_PRE()));
			}
			else {
				extintor.setL_PES(ViewUtils.getBooleanView(this, R.id.ext_l_pes, extintor.isL_PES()));
				extintor.setL_PRE(ViewUtils.getBooleanView(this, R.id.ext_l_pre, extintor.isL_PRE()));
				extintor.setL_PESEXT(ViewUtils.getIntView(this, R.id.ext_l_pesExt, extintor.getL_PESEXT()));
				extintor.setL_PREEXT(ViewUtils.getIntView(this, R.id.ext_l_presExt, extintor.getL_PREEXT()));
				extintor.setL_DESEXT(ViewUtils.getBooleanView(this, R.id.ext_l_des, extintor.isL_DESEXT()));
			}
			extintor.setL_PLASEN(ViewUtils.getBooleanView(this, R.id.ext_l_plasen, extintor.isL_PLASEN()));
			extintor.setL_COLPLASEN(ViewUtils.getBooleanView(this, R.id.ext_l_col_plasen, extintor.isL_COLPLASEN()));
			extintor.setL_ALT(ViewUtils.getBooleanView(this, R.id.ext_l_alt, extintor.isL_ALT()));
			extintor.setL_ACC(ViewUtils.getBooleanView(this, R.id.ext_l_acc, extintor.isL_ACC()));
			extintor.setL_ESTCONS(ViewUtils.getBooleanView(this, R.id.ext_l_estcons, extintor.isL_ESTCONS()));
			extintor.setL_VAL(ViewUtils.getBooleanView(this, R.id.ext_l_val, extintor.isL_VAL()));
			extintor.setL_MAN(ViewUtils.getBooleanView(this, R.id.ext_l_man, extintor.isL_MAN()));
			extintor.setL_DESPOL(ViewUtils.getBooleanView(this, R.id.ext_l_despol, extintor.isL_DESPOL()));
			extintor.setL_OBS(ViewUtils.getStringView(this, R.id.ext_l_obs, extintor.getL_OBS()));
			
			if (isBie) {
				extintor.setL_JUN(ViewUtils.getBooleanView(this, R.id.ext_l_jun, extintor.isL_JUN()));
				extintor.setL_RAC(ViewUtils.getBooleanView(this, R.id.ext_l_tras_jun, extintor.isL_RAC()));
				extintor.setL_MNM(ViewUtils.getBooleanView(this, R.id.ext_l_mnm, extintor.isL_MNM()));
				// For Bie, the "Marca/Modelo" field ext_l_mod is written into L_MAR, matching the
				// loadModel branch that fills it from L_MAR.
				extintor.setL_MAR(ViewUtils.getStringView(this, R.id.ext_l_mod, extintor.getL_MAR()));
				extintor.setL_PREBIE(ViewUtils.getDoubleView(this, R.id.ext_l_pre_bie, extintor.getL_PREBIE()));
			}
			
			// Detectors write ext_l_mod to L_MOD and ext_l_mar to L_MAR; the two battery columns
			// are read only for PCI and CO.
			if (isPCI || isPCO || isGas) {
				extintor.setL_MOD(ViewUtils.getStringView(this, R.id.ext_l_mod, extintor.getL_MOD()));
				extintor.setL_MAR(ViewUtils.getStringView(this, R.id.ext_l_mar, extintor.getL_MAR()));
				extintor.setL_NUMZON(ViewUtils.getStringView(this, R.id.ext_l_num_zon, extintor.getL_NUMZON()));
				extintor.setL_BAT(ViewUtils.getBooleanView(this, R.id.ext_l_bat, extintor.isL_BAT()));
				extintor.setL_FUN(ViewUtils.getBooleanView(this, R.id.ext_l_fun, extintor.isL_FUN()));
				if (isPCI || isPCO) {
					extintor.setL_COLPLABAT(ViewUtils.getBooleanView(this, R.id.ext_l_col_bat2, extintor.isL_COLPLABAT()));
					extintor.setL_COLPLABAT2(ViewUtils.getBooleanView(this, R.id.ext_l_col_bat72, extintor.isL_COLPLABAT2()));
				}
			}
		}
		else if (isRociador) {
			// Rociador reads its incidents text and its two pressure values along with the nine
			// checks preset on creation.
			extintor.setL_MAR(ViewUtils.getStringView(this, R.id.roc_l_mar, extintor.getL_MAR()));
			extintor.setL_MOD(ViewUtils.getStringView(this, R.id.roc_l_mod, extintor.getL_MOD()));
			extintor.setL_INC(ViewUtils.getStringView(this, R.id.roc_l_inc, extintor.getL_INC()));
			extintor.setL_PREACO(ViewUtils.getDoubleView(this, R.id.roc_l_pres_aco, extintor.getL_PREACO()));
			extintor.setL_PRECAM(ViewUtils.getDoubleView(this, R.id.roc_l_pres_cam, extintor.getL_PRECAM()));
			extintor.setL_ESTVAL(ViewUtils.getBooleanView(this, R.id.roc_l_est_val, extintor.isL_ESTVAL()));
			extintor.setL_ESTHUS(ViewUtils.getBooleanView(this, R.id.roc_l_est_hus, extintor.isL_ESTHUS()));
			extintor.setL_LIM(ViewUtils.getBooleanView(this, R.id.roc_l_lim, extintor.isL_LIM()));
			extintor.setL_MAN(ViewUtils.getBooleanView(this, R.id.roc_l_man, extintor.isL_MAN()));
			extintor.setL_ESTINS(ViewUtils.getBooleanView(this, R.id.roc_l_est_ins, extintor.isL_ESTINS()));
			extintor.setL_PUNPRU(ViewUtils.getBooleanView(this, R.id.roc_l_pun_pru, extintor.isL_PUNPRU()));
			extintor.setL_PRUGON(ViewUtils.getBooleanView(this, R.id.roc_l_pru_gon, extintor.isL_PRUGON()));
			extintor.setL_SEÑDET(ViewUtils.getBooleanView(this, R.id.roc_l_sen_det_flu, extintor.isL_SEÑDET()));
			extintor.setL_SEÑPRE(ViewUtils.getBooleanView(this, R.id.roc_l_sen_pres, extintor.isL_SEÑPRE()));
		}
		else if (isBomba) {
			extintor.setL_MARPCI(ViewUtils.getStringView(this, R.id.bom_l_mar_pci, extintor.getL_MARPCI()));
			extintor.setL_MODPCI(ViewUtils.getStringView(this, R.id.bom_l_mod_pci, extintor.getL_MODPCI()));
			extintor.setL_CAUPCI(ViewUtils.getDoubleView(this, R.id.bom_l_cau_pci, extintor.getL_CAUPCI()));
			extintor.setL_HMPCI(ViewUtils.getDoubleView(this, R.id.bom_l_hm_pci, extintor.getL_HMPCI()));
			extintor.setL_MARJOC(ViewUtils.getStringView(this, R.id.bom_l_mar_joc, extintor.getL_MARJOC()));
			extintor.setL_MODJOC(ViewUtils.getStringView(this, R.id.bom_l_mod_joc, extintor.getL_MODJOC()));
			extintor.setL_CAUJOC(ViewUtils.getDoubleView(this, R.id.bom_l_cau_joc, extintor.getL_CAUJOC()));
			extintor.setL_HMJOC(ViewUtils.getDoubleView(this, R.id.bom_l_hm_joc, extintor.getL_HMJOC()));
			extintor.setL_MOT(ViewUtils.getBooleanView(this, R.id.bom_l_mot, extintor.isL_MOT()));
			extintor.setL_CONELE(ViewUtils.getBooleanView(this, R.id.bom_l_con_ele, extintor.isL_CONELE()));
			extintor.setL_SISARR(ViewUtils.getBooleanView(this, R.id.bom_l_sis_arr, extintor.isL_SISARR()));
			extintor.setL_TUB(ViewUtils.getBooleanView(this, R.id.bom_l_tub, extintor.isL_TUB()));
			extintor.setL_LIM(ViewUtils.getBooleanView(this, R.id.bom_l_lim, extintor.isL_LIM()));
			extintor.setL_INC(ViewUtils.getStringView(this, R.id.bom_l_inc, extintor.getL_INC()));
		}
		else if (isEA) {
			extintor.setL_MARCEN(ViewUtils.getStringView(this, R.id.ea_l_mar, extintor.getL_MARCEN()));
			extintor.setL_MODCEN(ViewUtils.getStringView(this, R.id.ea_l_mod, extintor.getL_MODCEN()));
			extintor.setL_REF(ViewUtils.getStringView(this, R.id.ea_l_ref, extintor.getL_REF()));
			extintor.setL_UBI(ViewUtils.getStringView(this, R.id.ea_l_ubi, extintor.getL_UBI()));
			extintor.setL_NUMZONEA(ViewUtils.getIntView(this, R.id.ea_l_numzon, extintor.getL_NUMZONEA()));
			extintor.setL_NUMELE(ViewUtils.getIntView(this, R.id.ea_l_numEle, extintor.getL_NUMELE()));
			extintor.setL_CEN(ViewUtils.getStringView(this, R.id.ea_l_cen, extintor.getL_CEN()));
			extintor.setL_DETTEM(ViewUtils.getStringView(this, R.id.ea_l_detTem, extintor.getL_DETTEM()));
			extintor.setL_PULDIS(ViewUtils.getStringView(this, R.id.ea_l_pulDis, extintor.getL_PULDIS()));
			extintor.setL_PULPAR(ViewUtils.getStringView(this, R.id.ea_l_pulPar, extintor.getL_PULPAR()));
			extintor.setL_SIR(ViewUtils.getStringView(this, R.id.ea_l_sir, extintor.getL_SIR()));
			extintor.setL_IND(ViewUtils.getStringView(this, R.id.ea_l_ind, extintor.getL_IND()));
			extintor.setL_ROTEXT(ViewUtils.getStringView(this, R.id.ea_l_rotExt, extintor.getL_ROTEXT()));
			extintor.setL_ESTCEN(ViewUtils.getBooleanView(this, R.id.ea_l_estGenCen, extintor.isL_ESTCEN()));
			extintor.setL_ESTBAT(ViewUtils.getBooleanView(this, R.id.ea_l_estBat, extintor.isL_ESTBAT()));
			extintor.setL_TENCAR(ViewUtils.getBooleanView(this, R.id.ea_l_tenCar, extintor.isL_TENCAR()));
			extintor.setL_ALIRED(ViewUtils.getBooleanView(this, R.id.ea_l_aliRed, extintor.isL_ALIRED()));
			extintor.setL_TOMTIE(ViewUtils.getBooleanView(this, R.id.ea_l_tomTie, extintor.isL_TOMTIE()));
			extintor.setL_ENCPIL(ViewUtils.getBooleanView(this, R.id.ea_l_encPil, extintor.isL_ENCPIL()));
			extintor.setL_PRUAVE(ViewUtils.getBooleanView(this, R.id.ea_l_pruAve, extintor.isL_PRUAVE()));
			extintor.setL_RESAVE(ViewUtils.getBooleanView(this, R.id.ea_l_resAve, extintor.isL_RESAVE()));
			extintor.setL_PARACU(ViewUtils.getBooleanView(this, R.id.ea_l_parAcu, extintor.isL_PARACU()));
			extintor.setL_PRUALA(ViewUtils.getBooleanView(this, R.id.ea_l_pruAla, extintor.isL_PRUALA()));
			extintor.setL_RESALA(ViewUtils.getBooleanView(this, R.id.ea_l_resAla, extintor.isL_RESALA()));
			extintor.setL_DESZON(ViewUtils.getBooleanView(this, R.id.ea_l_desZon, extintor.isL_DESZON()));
			extintor.setL_TRATEL(ViewUtils.getBooleanView(this, R.id.ea_l_traTel, extintor.isL_TRATEL()));
			extintor.setL_SEÑCEN(ViewUtils.getBooleanView(this, R.id.ea_l_senCen, extintor.isL_SEÑCEN()));
			extintor.setL_FUEALI(ViewUtils.getBooleanView(this, R.id.ea_l_fueAli, extintor.isL_FUEALI()));
			extintor.setL_OBSEA(ViewUtils.getStringView(this, R.id.ea_l_obs, extintor.getL_OBSEA()));
		}
		else if (isBA) {
			extintor.setL_MAR(ViewUtils.getStringView(this, R.id.ba_l_mar, extintor.getL_MAR()));
			extintor.setL_MOD(ViewUtils.getStringView(this, R.id.ba_l_mod, extintor.getL_MOD()));
			extintor.setL_OBSBA(ViewUtils.getStringView(this, R.id.ba_l_obs, extintor.getL_OBSBA()));
			extintor.setL_CAUBA(ViewUtils.getStringView(this, R.id.ba_l_cau, extintor.getL_CAUBA()));
			extintor.setL_HMBA(ViewUtils.getStringView(this, R.id.ba_l_hm, extintor.getL_HMBA()));
			extintor.setL_FUNMOT(ViewUtils.getBooleanView(this, R.id.ba_l_funMot, extintor.isL_FUNMOT()));
			extintor.setL_CONELE(ViewUtils.getBooleanView(this, R.id.ba_l_conEle, extintor.isL_CONELE()));
			extintor.setL_INTNIV(ViewUtils.getBooleanView(this, R.id.ba_l_intNiv, extintor.isL_INTNIV()));
			extintor.setL_CONTUB(ViewUtils.getBooleanView(this, R.id.ba_l_conTub, extintor.isL_CONTUB()));
			extintor.setL_LIMCAR(ViewUtils.getBooleanView(this, R.id.ba_l_limCar, extintor.isL_LIMCAR()));
			extintor.setL_ELEOBS(ViewUtils.getBooleanView(this, R.id.ba_l_eleObs, extintor.isL_ELEOBS()));
		}
	}
	
	/**
	 * Checks required fields on the model, so updateModel must run first, as saveModel does. All
	 * failures are joined into one text and shown in a single long toast; the method returns true
	 * only when no check failed.
	 */
	private boolean validateModel() {
		String errors = "";
		boolean hasError = false;
		
		// On the extintor layout, location, type and work are required for every type, and the
		// serial number is required only for extinguishers.
		if (!isRociador && !isBomba && !isEA && !isBA) {
			if (StringUtils.isEmpty(extintor.getL_SIT())) {
				hasError = true;
				errors += "Falta informar la situación!";
			}
			if (isExtintor && StringUtils.isEmpty(extintor.getL_NUMSER())) {
				hasError = true;
				errors += "Falta informar el nº de serie!";
			}
			if (StringUtils.isEmpty(extintor.getL_TIPBOT())) {
				hasError = true;
				errors += "\nFalta informar el tipo!";
			}
			if (StringUtils.isEmpty(extintor.getL_TRAB())) {
				hasError = true;
				errors += "\nFalta informar el trabajo!";
			}
		}
		else if (isRociador) {
			// Rociador requires only the model; Bomba requires make and model for both pumps, and
			// EA requires the control panel's make and model. BA has no branch, so it always
			// passes.
			if (StringUtils.isEmpty(extintor.getL_MOD())) {
				hasError = true;
				// A newline is added only when earlier text exists. For example, a missing PCI
				// make and model gives two lines, the make message first.
				if (!StringUtils.isEmpty(errors)) errors += "\n";
				errors += "Falta informar el modelo!";
			}
		}
		else if (isBomba) {
			if (StringUtils.isEmpty(extintor.getL_MARPCI())) {
				hasError = true;
				errors += "Falta informar la marca de la bomba PCI!";
			}
			if (StringUtils.isEmpty(extintor.getL_MODPCI())) {
				hasError = true;
				if (!StringUtils.isEmpty(errors)) errors += "\n";
				errors += "Falta informar el modelo de la bomba PCI!";
			}
			if (StringUtils.isEmpty(extintor.getL_MARJOC())) {
				hasError = true;
				if (!StringUtils.isEmpty(errors)) errors += "\n";
				errors += "Falta informar la marca de la bomba Jockey!";
			}
			if (StringUtils.isEmpty(extintor.getL_MODJOC())) {
				hasError = true;
				if (!StringUtils.isEmpty(errors)) errors += "\n";
				errors += "Falta informar el modelo de la bomba Jockey!";
			}
		}
		else if (isEA) {
			if (StringUtils.isEmpty(extintor.getL_MARCEN())) {
				hasError = true;
				errors += "Falta informar la marca central!";
			}
			if (StringUtils.isEmpty(extintor.getL_MODCEN())) {
				hasError = true;
				if (!StringUtils.isEmpty(errors)) errors += "\n";
				errors += "Falta informar el modelo central!";
			}
		}
		
		if (hasError) {
	    	Toast toast = Toast.makeText(this, errors, Toast.LENGTH_LONG);
	    	// The toast is pinned to the top of the screen, 50 pixels in from each edge, at the
	    	// two offsets passed here.
	    	toast.setGravity(Gravity.TOP, 50, 50);
			toast.show();
		}
		
		return !hasError;
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only the last-test date request is handled; the result is ignored unless it is RESULT_OK
        // with an intent.
        if (requestCode == TIME_DIALOG_ULTIMA_PRUEBA) {
			if ((resultCode == Activity.RESULT_OK) && (intent != null)) {
				// The picker returns epoch milliseconds under RESULT_DATE; a missing extra yields
				// 0 and so the date 1 January 1970 UTC.
				long timestamp = intent.getLongExtra("RESULT_DATE", 0);
				Date date = new Date(timestamp);
				
				//Actualizar la fecha de la última prueba
				if (requestCode == TIME_DIALOG_ULTIMA_PRUEBA) {
					extintor.setL_FECPRU(date);
				}
				
				// The date goes straight into the record, and loadModel then shows it in the
				// last-test field.
				loadModel();
			}
        }
    }
	
	/**
	 * Copies views into the record, validates, and stores; the screen closes with RESULT_OK only
	 * when update reports more than zero rows, otherwise it stays open with an error toast.
	 */
	private boolean saveModel() {
		updateModel();
		// A validation failure returns before anything is stored; validateModel has already shown
		// the reasons.
		if (!validateModel()) return false;
		
        if (DataContext.getExtintores().update(extintor) > 0) {
    		setResult(RESULT_OK);
    		finish();
        	return true;
        }
        else {
    		Toast.makeText(this, "Error grabando el extintor", Toast.LENGTH_LONG).show();
        	return false;
        }
    }
	
    private void discardModel() {
    	// Only a record created by this screen is deleted. Existing records keep their stored
    	// values, including edits written when the screen saved its state.
    	if (isNewLine) DataContext.getExtintores().delete(extintor);
    }
    
	/**
	 * Opens the date picker seeded with the given date, or the current time when there is none.
	 * The request code passed in comes back to onActivityResult to identify which date was edited.
	 */
	public void showDateTime(int dateTimeType, Date date) {
	    Intent intent = new Intent(this, DateTimeActivity.class);
	    if (date != null) intent.putExtra("PARAM_DATE", date.getTime());
	    else intent.putExtra("PARAM_DATE", (new Date()).getTime());
	    
    	startActivityForResult(intent, dateTimeType);
	}
}
