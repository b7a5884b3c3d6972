/*
 * Chooses which adapter class, row layout and display flags to use for notice lines, lubrication
 * lines and checklists, based on static Company checks for the current company. Each factory
 * returns at its first matching company test, so earlier tests win when a company appears in more
 * than one. The remaining company tests are turned into booleans and passed, in order, to the
 * general adapter's constructor.
 */
package com.dorderel.app.adapters;

import android.content.Context;

import com.dorderel.app.Company;
import com.dorderel.app.R;
import com.dorderel.app.adapters.client.GexxiLineasAvisoAdapter;
import com.dorderel.models.Checklist;
import com.dorderel.models.ChecklistParte;

import java.util.List;

public class AdapterManager {
	
	
	/**
	 * Builds the appropiate Linea Aviso Adapter
	 * 
	 * @param context
	 * @param lineas
	 * @param showEdit
	 * @return
	 */
	public static LineasAvisoAdapter getLineaAvisoAdapter(Context context, List<String[]> lineas, boolean showEdit) {
		
		// GeXXI gets its own adapter class and skips the layout and flag selection below.
		if (Company.isGeXXI())
			return new GexxiLineasAvisoAdapter(context, lineas, showEdit);

		// Default row layout; Bidea/Mitopu, Bataller and the Aisdel group each replace it, tested
		// in that order.
		int resource = R.layout.avisos_pending_row;
		
		if (Company.isBidea() || Company.isMitopu()) {
			resource = R.layout.avisos_pending_row_bidea;
		} else if (Company.isBataller()) {
			resource = R.layout.avisos_pending_row_bataller;
		}else if (Company.isAisdel() || Company.isBaseAisdel() || Company.isCORCAN() || Company.isCCMedico() ) {
			resource = R.layout.avisos_pending_row_aisdel;
		}		
		// Bidea and Mitopu are in this list and also get their own constructor flag, so both
		// settings apply to them.
		boolean includeCategory = Company.isMalift() || Company.isLevagalia() || Company.isExcelsior() || 
				Company.isIberGruas() || Company.isVilber() || Company.isEpsilon() || Company.isElevan() 
				|| Company.isVertitec() || Company.isSigmaLift() || Company.isDictator() || Company.isBidasoa() || Company.isBamasa() 
				|| Company.isSerki() || Company.isEnier() || Company.isBeltran() || Company.isEuromontajes() 
				|| Company.isBaseRetec() || Company.isAlapontSL() || Company.isBidea() || Company.isMitopu()  || Company.isSerkiERP() || Company.isNeuliftInmape();
		
		boolean includeAParato = Company.isAPM() || Company.isInmape() ||  Company.isSerkiERP() || Company.isNeuliftInmape() || Company.isHerco()   || Company.isExcel() || Company.isRekalde() || Company.isRuiz()  || Company.isCisan() || Company.isFramidasa();
		// The six booleans go in constructor order: Mecano, Bidea or Mitopu, GyH, Gopla, category
		// and device.
		return new LineasAvisoAdapter(context, resource, lineas, showEdit, Company.isMecano(), Company.isBidea() || Company.isMitopu(), Company.isGyH(), Company.isGopla(), includeCategory,includeAParato);
	}
	
	
	/**
	 * Builds the appropiate Linea Engrase Adapter
	 * 
	 * @param context
	 * @param lineas
	 * @return
	 */
	public static LineasEngraseAdapter getLineaEngraseAdapter(Context context, List<String[]> lineas) {
		
		// APM uses a separate subclass and layout; the flags below are computed only for the
		// general adapter.
		if(Company.isAPM()){	
		
			return new LineasEngraseAdapterAPM(context, R.layout.engrases_pending_row_apm, lineas, 2);
		} else {
		
			int resource = R.layout.engrases_pending_row;
			// Each flag groups the companies that share one display variant; a company can be in
			// several, e.g. Elevan sets both showElevan and showBaseRetec.
			boolean showAse = Company.isTecnolift() || Company.isAsmon() || Company.isEuromontajes() || Company.isIbasa();
			boolean isMecano = Company.isMecano();
			boolean showBidea = Company.isBidea() || Company.isAsgonza() || Company.isJarama() || Company.isMitopu();
			boolean showElevan = Company.isElevan() || Company.isValls();
		boolean showPuertas = Company.isPuertas() || Company.isScoteclift() || Company.isHoistEngineering() || Company.isISL() || Company.isMaquinas() || Company.isEdelPeru()
				|| Company.isAndes() || Company.isPlenoVivir()|| Company.isDuplex() || Company.isIberoascensores() || Company.isAscentec() || Company.isExtinsa() || Company.isOBL(); 
			boolean showAlapont = Company.isAlapont() || Company.isBosa() || Company.isBosaWB();
			boolean showLastEngrase = Company.isGopla();
			boolean showBaseRetec = Company.isBaseRetec() || Company.isAlapontSL() || Company.isLevagalia() || Company.isExcelsior() || 
					Company.isVilber() || Company.isEpsilon() || Company.isElevan() || Company.isVertitec() || Company.isInmape() || Company.isSerkiERP() || Company.isNeuliftInmape() || Company.isHerco() || Company.isSigmaLift() || 
					Company.isDictator() || Company.isSamar()|| Company.isBidasoa() || Company.isErsce() || Company.isOctavio() || Company.isBamasa() || Company.isSerki() || Company.isSigma() || Company.isEnier()
					|| Company.isExtinsa() || Company.isEuromontajes() || Company.isPadilla() || Company.isKarbar() || Company.isReincar() || Company.isBidea() || Company.isMitopu() || Company.isMalift();
			
			int sComments = 28; 

			// Uses one fixed layout for every non-APM company; what the numeric arguments 2, 10
			// and sComments control is decided inside LineasEngraseAdapter.
			return new LineasEngraseAdapter(context, resource, lineas, 2, 10, showAse, isMecano, showBidea, showElevan, showPuertas, showAlapont, showLastEngrase, showBaseRetec,sComments);
		}
		
	}
	
	
	/**
	 * Builds the appropiate Checklist Adapter
	 * 
	 * @param context
	 * @param resource
	 * @param checks
	 * @param showCritico
	 * @param showInclude
	 * @param showExenta
	 * @param showAnamalia
	 * @return
	 */
	public static ChecklistAdapter getChecklistAdapter(Context context, int resource, List<Checklist> checks, boolean showCritico, boolean showInclude, boolean showExenta, boolean showAnamalia) {
		// Gopla is tested first, and its adapter takes no showAnamalia, so that flag is dropped
		// for Gopla.
		if(Company.isGopla()) {
			return new ChecklistGoplaAdapter(context, resource, checks, showCritico, showInclude, showExenta);
		}   else if (Company.isAisdel() || Company.isBaseAisdel() || Company.isCCMedico()) {
			
			return new ChecklistAisdelAdapter(context, resource, checks, showCritico, showInclude, showExenta, showAnamalia);
		
		}  else {
			return new ChecklistAdapter(context, resource, checks, showCritico, showInclude, showExenta, showAnamalia);
		}
	}
	
	
	/**
	 * No company check here: every company gets the same part checklist adapter.
	 */
	public static ChecklistParteAdapter getChecklistParteAdapter(Context context, int resource, List<ChecklistParte> checks, boolean showCritico, boolean showInclude, boolean showExenta) {
		return new ChecklistParteAdapter(context, resource, checks, showCritico, showInclude, showExenta);
	}

}
