/*
 * Maps one safety inspection of a device by an operator to a database row: its entry, exit,
 * travel, signature and end dates, plus a long set of check results held as booleans, int codes
 * and free-text observations. The fotos and materiales lists carry no column annotation, so
 * ORMLite does not store them with the row and they exist only on the object in memory.
 * addMaterial is the only method with logic: it merges repeated units of the same article into one
 * Material line and gives each new line a back-reference to this inspection. All other members are
 * plain get/set with no validation, so any value a caller passes is stored as is.
 */
package com.dorderel.models;

import com.dorderel.utils.StringUtils;
import com.j256.ormlite.field.DatabaseField;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Safety inspection of a device by an operator (lift safety checks: cables, brakes, parachute, rescue...).
 */
public class LineaSeguridad {

    /**
     * ORMLite generates the id on insert, and with no setter a new object reads 0 until it is
     * created.
     */
    @DatabaseField(generatedId = true) int id;
    /**
     * The device and operator codes are plain strings, not foreign keys, so nothing here checks
     * that they exist.
     */
    @DatabaseField String codigoAparato;
    @DatabaseField String codigoOperario;
    /**
     * Each Date field starts as null and stays null until set, in which case ORMLite writes a null
     * column.
     */
    @DatabaseField Date fechaEntrada;
    @DatabaseField Date fechaSalida;
    @DatabaseField Date fechaDesplazamiento;
    /**
     * The four dates from dateLubriqueCT to dateParachute are separate columns whose getters and
     * setters use the same names.
     */
    @DatabaseField Date dateLubriqueCT;
    @DatabaseField Date dateBatterieonduleur;
    @DatabaseField Date dateReplacementOnduler;
    @DatabaseField Date dateParachute;
    @DatabaseField Date fechaInicio;
    /**
     * fechaTeorica and fechaTraspaso have setters but no getters in this class.
     */
    @DatabaseField Date fechaTeorica;
    @DatabaseField Date fechaTraspaso;
    /**
     * finalizado is an independent flag: setting it does not fill fechaFin or any other date, so
     * callers must set both.
     */
    @DatabaseField boolean finalizado;
    /**
     * estadoAparato is an int code, not an enum, so any int is accepted and stored.
     */
    @DatabaseField int estadoAparato;
    @DatabaseField String observaciones;
    @DatabaseField String numPartePDA;
    /**
     * From here on, the check results come in groups that share a suffix (CT, CL, DF, PC, TR, SC),
     * and each group has its own observaciones string.
     */
    @DatabaseField boolean essaiGlissementCT;
    @DatabaseField boolean controleTraction;
    /**
     * kg is an int, so it holds whole numbers only.
     */
    @DatabaseField int kg;
    @DatabaseField String valeurCT;
    /**
     * The int check fields, such as aspectGeneralCT, meplatsCT and controlDF, can hold more than
     * two values, unlike the boolean ones. The meaning of each code is decided by the callers that
     * set it.
     */
    @DatabaseField int aspectGeneralCT;
    /**
     * diamCablesCT, numCassuresCT and numCassures2CT are strings, so their contents are not
     * checked as numbers here.
     */
    @DatabaseField String diamCablesCT;
    @DatabaseField int meplatsCT;
    @DatabaseField String numCassuresCT;
    @DatabaseField String numCassures2CT;
    @DatabaseField boolean toronsCT;
    @DatabaseField String observacionesCT;
    /**
     * The sansObject flags of the CL and PC groups are ordinary booleans, and setting one does not
     * clear the other fields of its group.
     */
    @DatabaseField boolean sansObjectCL;
    @DatabaseField String numCassuresCL;
    @DatabaseField int aspectCableCL;
    @DatabaseField String observacionesCL;
    @DatabaseField int controlDF;
    @DatabaseField String observacionesDF;
    @DatabaseField boolean sansObjectPC;
    @DatabaseField int essaiPrisePC;
    @DatabaseField boolean reglaPC;
    @DatabaseField int niveauPCnum;
    @DatabaseField int numCables;
    /**
     * numCassuresCT2 is an int column, separate from the string columns numCassuresCT and
     * numCassures2CT despite the similar names.
     */
    @DatabaseField int numCassuresCT2;
    @DatabaseField String observacionesPC;
    @DatabaseField boolean controlCablesTR;
    @DatabaseField boolean controlAttachesTR;
    @DatabaseField boolean controlJointsTR;
    @DatabaseField boolean controlFlexiblesTR;
    @DatabaseField boolean controlContrepoidsTR;
    /**
     * The flags from pesecharge to joinPiston carry no group suffix, and each one is an
     * independent boolean that defaults to false.
     */
    @DatabaseField boolean pesecharge;
    @DatabaseField boolean poulietendeuse;
    @DatabaseField boolean dtu;
    @DatabaseField boolean fusible;
    @DatabaseField boolean descente;
    @DatabaseField boolean cabineFose;
    @DatabaseField boolean amendement;
    @DatabaseField boolean coulisseax;
    @DatabaseField boolean amortisseurs;
    @DatabaseField boolean limiteurPresion;
    @DatabaseField boolean interphonie;
    @DatabaseField boolean pompe;
    @DatabaseField boolean pompier;
    @DatabaseField boolean nivelageOuverte;
    @DatabaseField boolean hydraulique;
    @DatabaseField boolean canalisationHydraulique;
    @DatabaseField boolean joinPiston;
    /**
     * reserveContrepoidsTR is stored as text, even though most of the TR fields around it are
     * booleans.
     */
    @DatabaseField String reserveContrepoidsTR;
    @DatabaseField boolean cablesRaccourcirTR;
    @DatabaseField String observacionesTR;
    /**
     * The SC flags are separate columns, and observacionesSC is the free-text field of that group.
     */
    @DatabaseField boolean testDispositifManuelSC;
    @DatabaseField boolean testAntipatinageSC;
    @DatabaseField boolean testPhonieSC;
    @DatabaseField boolean testHorsCoursesSC;
    @DatabaseField boolean testEclairageSecoursSC;
    @DatabaseField boolean testOnduleur;
    @DatabaseField String observacionesSC;
    /**
     * The CT control flags from here down to controlJeuxTreuilCT sit apart from the CT fields
     * above but share the same suffix.
     */
    @DatabaseField boolean controlNivelHuileCT;
    @DatabaseField boolean controlFreinageCT;
    @DatabaseField boolean controlGarnituresFreinsCT;
    @DatabaseField boolean controlGorgesTractionCT;
    @DatabaseField boolean controlAdherenceCT;
    @DatabaseField boolean controlAutresPouliesCT;
    @DatabaseField boolean controlJeuxTreuilCT;
    /**
     * firmante and pisoFirmante are free text, while incidenciaFirma is an int code.
     */
    @DatabaseField String firmante;
    @DatabaseField int incidenciaFirma;
    /**
     * emailPDA is stored exactly as given, with no format check.
     */
    @DatabaseField String emailPDA;
    /**
     * imprimirFotos only records a choice; nothing in this class reads it or acts on fotos because
     * of it.
     */
    @DatabaseField boolean imprimirFotos;
    /**
     * controleSemestriel through essaiVanneParachute are int codes, while the flags that follow
     * them are booleans.
     */
    @DatabaseField int controleSemestriel;
    @DatabaseField int aspectVisuel;
    @DatabaseField int aspectCablelimiteur;
    @DatabaseField int essaiPriseAuLimiteur;
    @DatabaseField int essaiPriseParachute;
    @DatabaseField int essaiVanneParachute;
    @DatabaseField boolean cableRemplacer;
    @DatabaseField boolean absenceContrepoids;
    @DatabaseField boolean limiteurCabine;
    @DatabaseField boolean limiteurContrepoids;
    @DatabaseField int desAspectGeneralCLC;
    /**
     * kmsParte is a string, so any text is accepted, including values that are not numbers.
     */
    @DatabaseField String kmsParte;
    @DatabaseField Date fechaFirmaCliente;
    @DatabaseField Date fechaFirmaOperario;
    /**
     * fechaFirmaOperario2 has a setter but no getter in this class.
     */
    @DatabaseField Date fechaFirmaOperario2;
    @DatabaseField Date fechaFin;
    @DatabaseField Date dateVerification;
    @DatabaseField String pisoFirmante;
    List<Foto> fotos;
    List<Material> materiales;

    /**
     * ORMLite needs this no-arg constructor to build objects from rows, and it leaves every field
     * at its Java default.
     */
    public LineaSeguridad() {
    }

    /**
     * Adds one unit of the item, on the line that already holds it (by code, or by description
     * for items without code) or on a new one.
     */
    public void addMaterial(Articulo articulo, String codigoAlmacen, boolean enStock) {
        // A null article returns at once with nothing changed, so materiales stays null if it was
        // null before.
        if (articulo == null) return;
        // The list is created only on the first non-null add, which is why getMateriales can
        // return null before that.
        if (materiales == null) materiales = new ArrayList<>();
        Material material = null;
        // A linear scan that stops at the first match, so if the list holds two lines that both
        // match, later units always go to the earlier one.
        for (Material m : materiales) {
            // An article with a code is matched by code alone. An article without a code only
            // matches lines that also lack a code, and then by description. So an article with
            // code A1 never merges into a code-less line with the same description, and the
            // reverse never happens either.
            if (articulo.getCodigo() != null ? StringUtils.isEquals(m.getCodigoArticulo(), articulo.getCodigo())
                    : m.getCodigoArticulo() == null && StringUtils.isEquals(m.getDescripcionArticulo(), articulo.getDescripcion())) {
                material = m;
                break;
            }
        }
        // The code, description, price, warehouse and stock flag are copied only when the line is
        // created. Later calls for the same article keep the first warehouse and stock values,
        // even if they pass different ones.
        if (material == null) {
            material = new Material();
            material.setCodigoArticulo(articulo.getCodigo());
            material.setDescripcionArticulo(articulo.getDescripcion());
            material.setPrecio(articulo.getPrecio());
            material.setCodigoAlmacen(codigoAlmacen);
            material.setEnStock(enStock);
            // The back-reference ties the new Material to this inspection, so a line added here
            // points back to it.
            material.setSeguridad(this);
            materiales.add(material);
        }
        // Each call adds exactly one unit, to the found line or the new one; three calls with code
        // A1 give one line whose qty went up by 3.
        material.setQty(material.getQty() + 1);
    }

    /**
     * The id getter returns 0 for an inspection that has not yet been inserted.
     */
    public int getId() { return id; }
    public String getCodigoAparato() { return codigoAparato; }
    public void setCodigoAparato(String codigoAparato) { this.codigoAparato = codigoAparato; }
    public String getCodigoOperario() { return codigoOperario; }
    public void setCodigoOperario(String codigoOperario) { this.codigoOperario = codigoOperario; }
    public Date getFechaEntrada() { return fechaEntrada; }
    public void setFechaEntrada(Date fechaEntrada) { this.fechaEntrada = fechaEntrada; }
    public Date getFechaSalida() { return fechaSalida; }
    public void setFechaSalida(Date fechaSalida) { this.fechaSalida = fechaSalida; }
    public Date getFechaDesplazamiento() { return fechaDesplazamiento; }
    public void setFechaDesplazamiento(Date fechaDesplazamiento) { this.fechaDesplazamiento = fechaDesplazamiento; }
    public Date getDateLubriqueCT() { return dateLubriqueCT; }
    public void setDateLubriqueCT(Date dateLubriqueCT) { this.dateLubriqueCT = dateLubriqueCT; }
    public Date getDateBatterieonduleur() { return dateBatterieonduleur; }
    public void setDateBatterieonduleur(Date dateBatterieonduleur) { this.dateBatterieonduleur = dateBatterieonduleur; }
    public Date getDateReplacementOnduler() { return dateReplacementOnduler; }
    public void setDateReplacementOnduler(Date dateReplacementOnduler) { this.dateReplacementOnduler = dateReplacementOnduler; }
    public Date getDateParachute() { return dateParachute; }
    public void setDateParachute(Date dateParachute) { this.dateParachute = dateParachute; }
    public Date getFechaInicio() { return fechaInicio; }
    public void setFechaInicio(Date fechaInicio) { this.fechaInicio = fechaInicio; }
    public void setFechaTeorica(Date fechaTeorica) { this.fechaTeorica = fechaTeorica; }
    public void setFechaTraspaso(Date fechaTraspaso) { this.fechaTraspaso = fechaTraspaso; }
    /**
     * The boolean getters use the is prefix and the int, String and Date getters use get,
     * following the type of each field.
     */
    public boolean isFinalizado() { return finalizado; }
    public void setFinalizado(boolean finalizado) { this.finalizado = finalizado; }
    /**
     * The value read back is whatever int was last set, because nothing here maps it to a named
     * state.
     */
    public int getEstadoAparato() { return estadoAparato; }
    public void setEstadoAparato(int estadoAparato) { this.estadoAparato = estadoAparato; }
    public String getObservaciones() { return observaciones; }
    public void setObservaciones(String observaciones) { this.observaciones = observaciones; }
    public String getNumPartePDA() { return numPartePDA; }
    public void setNumPartePDA(String numPartePDA) { this.numPartePDA = numPartePDA; }
    public boolean isEssaiGlissementCT() { return essaiGlissementCT; }
    public void setEssaiGlissementCT(boolean essaiGlissementCT) { this.essaiGlissementCT = essaiGlissementCT; }
    public boolean isControleTraction() { return controleTraction; }
    public void setControleTraction(boolean controleTraction) { this.controleTraction = controleTraction; }
    /**
     * A kg of 0 cannot be told apart from a kg that was never set, since an int defaults to 0.
     */
    public int getKg() { return kg; }
    public void setKg(int kg) { this.kg = kg; }
    public String getValeurCT() { return valeurCT; }
    public void setValeurCT(String valeurCT) { this.valeurCT = valeurCT; }
    public int getAspectGeneralCT() { return aspectGeneralCT; }
    public void setAspectGeneralCT(int aspectGeneralCT) { this.aspectGeneralCT = aspectGeneralCT; }
    public String getDiamCablesCT() { return diamCablesCT; }
    public void setDiamCablesCT(String diamCablesCT) { this.diamCablesCT = diamCablesCT; }
    public int getMeplatsCT() { return meplatsCT; }
    public void setMeplatsCT(int meplatsCT) { this.meplatsCT = meplatsCT; }
    public String getNumCassuresCT() { return numCassuresCT; }
    public void setNumCassuresCT(String numCassuresCT) { this.numCassuresCT = numCassuresCT; }
    public String getNumCassures2CT() { return numCassures2CT; }
    public void setNumCassures2CT(String numCassures2CT) { this.numCassures2CT = numCassures2CT; }
    public boolean isToronsCT() { return toronsCT; }
    public void setToronsCT(boolean toronsCT) { this.toronsCT = toronsCT; }
    public String getObservacionesCT() { return observacionesCT; }
    public void setObservacionesCT(String observacionesCT) { this.observacionesCT = observacionesCT; }
    public boolean isSansObjectCL() { return sansObjectCL; }
    public void setSansObjectCL(boolean sansObjectCL) { this.sansObjectCL = sansObjectCL; }
    public String getNumCassuresCL() { return numCassuresCL; }
    public void setNumCassuresCL(String numCassuresCL) { this.numCassuresCL = numCassuresCL; }
    public int getAspectCableCL() { return aspectCableCL; }
    public void setAspectCableCL(int aspectCableCL) { this.aspectCableCL = aspectCableCL; }
    public String getObservacionesCL() { return observacionesCL; }
    public void setObservacionesCL(String observacionesCL) { this.observacionesCL = observacionesCL; }
    public int getControlDF() { return controlDF; }
    public void setControlDF(int controlDF) { this.controlDF = controlDF; }
    public String getObservacionesDF() { return observacionesDF; }
    public void setObservacionesDF(String observacionesDF) { this.observacionesDF = observacionesDF; }
    public boolean isSansObjectPC() { return sansObjectPC; }
    public void setSansObjectPC(boolean sansObjectPC) { this.sansObjectPC = sansObjectPC; }
    /**
     * The int getters in this group return 0 for a check that was never set, the same as an
     * explicit 0 code.
     */
    public int getEssaiPrisePC() { return essaiPrisePC; }
    public void setEssaiPrisePC(int essaiPrisePC) { this.essaiPrisePC = essaiPrisePC; }
    public boolean isReglaPC() { return reglaPC; }
    public void setReglaPC(boolean reglaPC) { this.reglaPC = reglaPC; }
    public int getNiveauPCnum() { return niveauPCnum; }
    public void setNiveauPCnum(int niveauPCnum) { this.niveauPCnum = niveauPCnum; }
    public int getNumCables() { return numCables; }
    public void setNumCables(int numCables) { this.numCables = numCables; }
    public int getNumCassuresCT2() { return numCassuresCT2; }
    public void setNumCassuresCT2(int numCassuresCT2) { this.numCassuresCT2 = numCassuresCT2; }
    public String getObservacionesPC() { return observacionesPC; }
    public void setObservacionesPC(String observacionesPC) { this.observacionesPC = observacionesPC; }
    public boolean isControlCablesTR() { return controlCablesTR; }
    public void setControlCablesTR(boolean controlCablesTR) { this.controlCablesTR = controlCablesTR; }
    public boolean isControlAttachesTR() { return controlAttachesTR; }
    public void setControlAttachesTR(boolean controlAttachesTR) { this.controlAttachesTR = controlAttachesTR; }
    public boolean isControlJointsTR() { return controlJointsTR; }
    public void setControlJointsTR(boolean controlJointsTR) { this.controlJointsTR = controlJointsTR; }
    public boolean isControlFlexiblesTR() { return controlFlexiblesTR; }
    public void setControlFlexiblesTR(boolean controlFlexiblesTR) { this.controlFlexiblesTR = controlFlexiblesTR; }
    public boolean isControlContrepoidsTR() { return controlContrepoidsTR; }
    public void setControlContrepoidsTR(boolean controlContrepoidsTR) { this.controlContrepoidsTR = controlContrepoidsTR; }
    /**
     * Each of these accessors reads or writes one column on its own, and no setter changes any
     * other field.
     */
    public boolean isPesecharge() { return pesecharge; }
    public void setPesecharge(boolean pesecharge) { this.pesecharge = pesecharge; }
    public boolean isPoulietendeuse() { return poulietendeuse; }
    public void setPoulietendeuse(boolean poulietendeuse) { this.poulietendeuse = poulietendeuse; }
    public boolean isDtu() { return dtu; }
    public void setDtu(boolean dtu) { this.dtu = dtu; }
    public boolean isFusible() { return fusible; }
    public void setFusible(boolean fusible) { this.fusible = fusible; }
    public boolean isDescente() { return descente; }
    public void setDescente(boolean descente) { this.descente = descente; }
    public boolean isCabineFose() { return cabineFose; }
    public void setCabineFose(boolean cabineFose) { this.cabineFose = cabineFose; }
    public boolean isAmendement() { return amendement; }
    public void setAmendement(boolean amendement) { this.amendement = amendement; }
    public boolean isCoulisseax() { return coulisseax; }
    public void setCoulisseax(boolean coulisseax) { this.coulisseax = coulisseax; }
    public boolean isAmortisseurs() { return amortisseurs; }
    public void setAmortisseurs(boolean amortisseurs) { this.amortisseurs = amortisseurs; }
    public boolean isLimiteurPresion() { return limiteurPresion; }
    public void setLimiteurPresion(boolean limiteurPresion) { this.limiteurPresion = limiteurPresion; }
    public boolean isInterphonie() { return interphonie; }
    public void setInterphonie(boolean interphonie) { this.interphonie = interphonie; }
    public boolean isPompe() { return pompe; }
    public void setPompe(boolean pompe) { this.pompe = pompe; }
    public boolean isPompier() { return pompier; }
    public void setPompier(boolean pompier) { this.pompier = pompier; }
    public boolean isNivelageOuverte() { return nivelageOuverte; }
    public void setNivelageOuverte(boolean nivelageOuverte) { this.nivelageOuverte = nivelageOuverte; }
    public boolean isHydraulique() { return hydraulique; }
    public void setHydraulique(boolean hydraulique) { this.hydraulique = hydraulique; }
    public boolean isCanalisationHydraulique() { return canalisationHydraulique; }
    public void setCanalisationHydraulique(boolean canalisationHydraulique) { this.canalisationHydraulique = canalisationHydraulique; }
    public boolean isJoinPiston() { return joinPiston; }
    public void setJoinPiston(boolean joinPiston) { this.joinPiston = joinPiston; }
    public String getReserveContrepoidsTR() { return reserveContrepoidsTR; }
    public void setReserveContrepoidsTR(String reserveContrepoidsTR) { this.reserveContrepoidsTR = reserveContrepoidsTR; }
    public boolean isCablesRaccourcirTR() { return cablesRaccourcirTR; }
    public void setCablesRaccourcirTR(boolean cablesRaccourcirTR) { this.cablesRaccourcirTR = cablesRaccourcirTR; }
    public String getObservacionesTR() { return observacionesTR; }
    public void setObservacionesTR(String observacionesTR) { this.observacionesTR = observacionesTR; }
    /**
     * The SC test setters change only their own flag, so clearing one leaves the other tests as
     * they were.
     */
    public boolean isTestDispositifManuelSC() { return testDispositifManuelSC; }
    public void setTestDispositifManuelSC(boolean testDispositifManuelSC) { this.testDispositifManuelSC = testDispositifManuelSC; }
    public boolean isTestAntipatinageSC() { return testAntipatinageSC; }
    public void setTestAntipatinageSC(boolean testAntipatinageSC) { this.testAntipatinageSC = testAntipatinageSC; }
    public boolean isTestPhonieSC() { return testPhonieSC; }
    public void setTestPhonieSC(boolean testPhonieSC) { this.testPhonieSC = testPhonieSC; }
    public boolean isTestHorsCoursesSC() { return testHorsCoursesSC; }
    public void setTestHorsCoursesSC(boolean testHorsCoursesSC) { this.testHorsCoursesSC = testHorsCoursesSC; }
    public boolean isTestEclairageSecoursSC() { return testEclairageSecoursSC; }
    public void setTestEclairageSecoursSC(boolean testEclairageSecoursSC) { this.testEclairageSecoursSC = testEclairageSecoursSC; }
    public boolean isTestOnduleur() { return testOnduleur; }
    public void setTestOnduleur(boolean testOnduleur) { this.testOnduleur = testOnduleur; }
    public String getObservacionesSC() { return observacionesSC; }
    public void setObservacionesSC(String observacionesSC) { this.observacionesSC = observacionesSC; }
    public boolean isControlNivelHuileCT() { return controlNivelHuileCT; }
    public void setControlNivelHuileCT(boolean controlNivelHuileCT) { this.controlNivelHuileCT = controlNivelHuileCT; }
    public boolean isControlFreinageCT() { return controlFreinageCT; }
    public void setControlFreinageCT(boolean controlFreinageCT) { this.controlFreinageCT = controlFreinageCT; }
    public boolean isControlGarnituresFreinsCT() { return controlGarnituresFreinsCT; }
    public void setControlGarnituresFreinsCT(boolean controlGarnituresFreinsCT) { this.controlGarnituresFreinsCT = controlGarnituresFreinsCT; }
    public boolean isControlGorgesTractionCT() { return controlGorgesTractionCT; }
    public void setControlGorgesTractionCT(boolean controlGorgesTractionCT) { this.controlGorgesTractionCT = controlGorgesTractionCT; }
    public boolean isControlAdherenceCT() { return controlAdherenceCT; }
    public void setControlAdherenceCT(boolean controlAdherenceCT) { this.controlAdherenceCT = controlAdherenceCT; }
    public boolean isControlAutresPouliesCT() { return controlAutresPouliesCT; }
    public void setControlAutresPouliesCT(boolean controlAutresPouliesCT) { this.controlAutresPouliesCT = controlAutresPouliesCT; }
    public boolean isControlJeuxTreuilCT() { return controlJeuxTreuilCT; }
    public void setControlJeuxTreuilCT(boolean controlJeuxTreuilCT) { this.controlJeuxTreuilCT = controlJeuxTreuilCT; }
    /**
     * A null firmante is stored as null; nothing here stops an inspection being finalized without
     * a signer.
     */
    public String getFirmante() { return firmante; }
    public void setFirmante(String firmante) { this.firmante = firmante; }
    public int getIncidenciaFirma() { return incidenciaFirma; }
    public void setIncidenciaFirma(int incidenciaFirma) { this.incidenciaFirma = incidenciaFirma; }
    public String getEmailPDA() { return emailPDA; }
    public void setEmailPDA(String emailPDA) { this.emailPDA = emailPDA; }
    public boolean isImprimirFotos() { return imprimirFotos; }
    public void setImprimirFotos(boolean imprimirFotos) { this.imprimirFotos = imprimirFotos; }
    public int getControleSemestriel() { return controleSemestriel; }
    public void setControleSemestriel(int controleSemestriel) { this.controleSemestriel = controleSemestriel; }
    public int getAspectVisuel() { return aspectVisuel; }
    public void setAspectVisuel(int aspectVisuel) { this.aspectVisuel = aspectVisuel; }
    public int getAspectCablelimiteur() { return aspectCablelimiteur; }
    public void setAspectCablelimiteur(int aspectCablelimiteur) { this.aspectCablelimiteur = aspectCablelimiteur; }
    public int getEssaiPriseAuLimiteur() { return essaiPriseAuLimiteur; }
    public void setEssaiPriseAuLimiteur(int essaiPriseAuLimiteur) { this.essaiPriseAuLimiteur = essaiPriseAuLimiteur; }
    public int getEssaiPriseParachute() { return essaiPriseParachute; }
    public void setEssaiPriseParachute(int essaiPriseParachute) { this.essaiPriseParachute = essaiPriseParachute; }
    public int getEssaiVanneParachute() { return essaiVanneParachute; }
    public void setEssaiVanneParachute(int essaiVanneParachute) { this.essaiVanneParachute = essaiVanneParachute; }
    public boolean isCableRemplacer() { return cableRemplacer; }
    public void setCableRemplacer(boolean cableRemplacer) { this.cableRemplacer = cableRemplacer; }
    public boolean isAbsenceContrepoids() { return absenceContrepoids; }
    public void setAbsenceContrepoids(boolean absenceContrepoids) { this.absenceContrepoids = absenceContrepoids; }
    public boolean isLimiteurCabine() { return limiteurCabine; }
    public void setLimiteurCabine(boolean limiteurCabine) { this.limiteurCabine = limiteurCabine; }
    public boolean isLimiteurContrepoids() { return limiteurContrepoids; }
    public void setLimiteurContrepoids(boolean limiteurContrepoids) { this.limiteurContrepoids = limiteurContrepoids; }
    public int getDesAspectGeneralCLC() { return desAspectGeneralCLC; }
    public void setDesAspectGeneralCLC(int desAspectGeneralCLC) { this.desAspectGeneralCLC = desAspectGeneralCLC; }
    public String getKmsParte() { return kmsParte; }
    public void setKmsParte(String kmsParte) { this.kmsParte = kmsParte; }
    /**
     * The signature dates are independent of one another and of fechaFin, and any order of setting
     * them is accepted.
     */
    public Date getFechaFirmaCliente() { return fechaFirmaCliente; }
    public void setFechaFirmaCliente(Date fechaFirmaCliente) { this.fechaFirmaCliente = fechaFirmaCliente; }
    public Date getFechaFirmaOperario() { return fechaFirmaOperario; }
    public void setFechaFirmaOperario(Date fechaFirmaOperario) { this.fechaFirmaOperario = fechaFirmaOperario; }
    public void setFechaFirmaOperario2(Date fechaFirmaOperario2) { this.fechaFirmaOperario2 = fechaFirmaOperario2; }
    public Date getFechaFin() { return fechaFin; }
    public void setFechaFin(Date fechaFin) { this.fechaFin = fechaFin; }
    public Date getDateVerification() { return dateVerification; }
    public void setDateVerification(Date dateVerification) { this.dateVerification = dateVerification; }
    public void setPisoFirmante(String pisoFirmante) { this.pisoFirmante = pisoFirmante; }
    /**
     * The getter hands back the stored list itself and the setter keeps the list it is given, so
     * changes made through either one show up here.
     */
    public List<Foto> getFotos() { return fotos; }
    public void setFotos(List<Foto> fotos) { this.fotos = fotos; }
    /**
     * The same list is what addMaterial appends to, so the caller sees new units without fetching
     * the list again.
     */
    public List<Material> getMateriales() { return materiales; }
    /**
     * Replacing the list discards the merged lines, and passing null makes the next addMaterial
     * start a fresh empty list.
     */
    public void setMateriales(List<Material> materiales) { this.materiales = materiales; }
}
