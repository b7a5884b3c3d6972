package com.dorderel.app;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;
import com.dorderel.data.DataContext;
import com.dorderel.models.Aparato;
import com.dorderel.models.Engrase;
import com.dorderel.models.EquipoMedicion;
import com.dorderel.models.Foto;
import com.dorderel.models.GrupoEngrase;
import com.dorderel.models.LineaEngrase;
import com.dorderel.models.LineaMaterialAlmacen;
import com.dorderel.sharedViews.TabRecordatoriosOnline;
import com.dorderel.utils.BarcodeInfo;
import com.dorderel.utils.ICodigoAparato;
import com.dorderel.utils.OnEditContactoListener;
import com.dorderel.utils.OnEditTrabajoOperarioListener;
import com.dorderel.utils.Storage;
import com.dorderel.utils.StringUtils;
import com.dorderel.utils.UIBiesHelper;
import com.dorderel.utils.UIColumnasSecasHelper;
import com.dorderel.utils.UIExtintorHelper;
import com.dorderel.utils.ViewUtils;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import java.util.ArrayList;
import java.util.Date;

/**
 * Edit screen for one LineaEngrase ("linea") inside a GrupoEngrase; onActivityResult routes every
 * child screen's result back into that line by request code.
 */
public class FichaEngraseActivity extends Activity
        implements OnEditTrabajoOperarioListener, ICodigoAparato, OnEditContactoListener {

    private TabRecordatoriosOnline tabRecordatoriosOnline;
    private GrupoEngrase grupo;
    private Engrase engrase;
    private LineaEngrase linea;
    private String observacionesFoto = null;
    private boolean imprimirFoto = false;

    private Uri photoFileUri;


    private UIExtintorHelper extintorHelper;
    private UIBiesHelper biesHelper;
    private UIColumnasSecasHelper columnasSecasHelper;


    private Aparato aparato;
    private boolean isMecano;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        com.dorderel.utils.Log.e("AAA", "B - 1");
        // The default branch sits in the middle of the switch, but Java matches case labels
        // regardless of position, so codes 11, 10, 7 and the rest still reach their own cases. Any
        // code not listed falls to the extintor, BIEs and columnas secas helpers.
        switch (requestCode) {
            // Lectura del código de maniobra
            case 160719:
                if (resultCode == RESULT_OK && data != null) {
                    // Only this company keeps the internal observations returned by the maniobra
                    // screen; for the others the result just triggers a reload.
                    if (Company.isOctavio()) {
                        linea.setObservacionesInternas(data.getStringExtra("PARAM_OBSERVACIONES"));
                    }
                    loadModel();
                }
                break;


            case 2222:
                // The tab may not have been built for this line, so a result for it is ignored
                // when it is null.
                if (tabRecordatoriosOnline != null) {
                    tabRecordatoriosOnline.onActivityResult(requestCode, resultCode, data);
                }
                break;
            // Artículo seleccionado
            case 4:
                if (resultCode == RESULT_OK) {
                    String codigoArticulo = data.getStringExtra("CodigoArticulo");
                    String descripcionArticulo = data.getStringExtra("DescripcionArticulo");
                    String codigoAlmacen = data.getStringExtra("CodigoAlmacen");
                    String lote = data.getStringExtra("Lote");
                    String referenciaImportacion = data.getStringExtra("ReferenciaImportacion");
                    String maximo = data.getStringExtra("Maximo");
                    String numSerie = data.getStringExtra("NumSerie");
                    // Defaults differ on purpose per flag: a missing EnStock, Vandalismo or
                    // Facturable counts as true, the other flags as false.
                    boolean enStock = data.getBooleanExtra("EnStock", true);
                    boolean vandalismo = data.getBooleanExtra("Vandalismo", true);
                    boolean elementoSeguridad = data.getBooleanExtra("ElementoSeguridad", false);
                    boolean sinCargo = data.getBooleanExtra("SinCargo", false);
                    boolean provisional = data.getBooleanExtra("Provisional", false);
                    boolean tormenta = data.getBooleanExtra("Tormenta", false);
                    boolean facturable = data.getBooleanExtra("Facturable", true);
                    // Only the first matching company rule adds the article. In the last branch,
                    // Epsilon and Up add only when isNewMaterialSobrepasaStock returns true;
                    // otherwise nothing is added and no message is shown.
                    if (Company.hasArticulosConImporte()) {
                        addArticulo(codigoArticulo, descripcionArticulo, codigoAlmacen, enStock, vandalismo,
                                sinCargo, -1, provisional, tormenta, lote, maximo, referenciaImportacion,
                                data.getDoubleExtra("Precio", 0.0));
                    } else if (Company.isOnLevel() && linea.isNewMaterialSobrepasaStock(codigoArticulo)) {
                        addArticulo2(codigoArticulo, descripcionArticulo, codigoAlmacen, enStock, vandalismo,
                                sinCargo, -1, provisional, tormenta, lote, maximo, referenciaImportacion, 0.0,
                                facturable);
                        loadMateriales();
                    } else if (Company.isBosaWB()) {
                        addArticuloBosaWB(codigoArticulo, descripcionArticulo, codigoAlmacen, enStock,
                                vandalismo, sinCargo, -1, provisional, tormenta, lote, maximo,
                                referenciaImportacion, 0.0, facturable, elementoSeguridad, numSerie);
                        loadMateriales();
                    } else if ((!Company.isEpsilon() && !Company.isUp())
                            || linea.isNewMaterialSobrepasaStock(codigoArticulo)) {
                        addArticulo(codigoArticulo, descripcionArticulo, codigoAlmacen, enStock, vandalismo,
                                sinCargo, -1, provisional, tormenta, lote, maximo, referenciaImportacion);
                        loadMateriales();
                    }
                }
                break;
            // Material leído de un enlace
            case 13:
                if (resultCode == RESULT_OK) {
                    String url = data.getStringExtra("PARAM_URL_LINK");
                    // The parsed link gives code, description, quantity and a maximum at indexes 0
                    // to 3; a null result means the link could not be read and it is ignored.
                    String[] urlMaterial = StringUtils.parseEpsilonMovLink2(url);
                    if (urlMaterial != null) {
                        boolean isNewMaterialOk = linea.isNewMaterialSobrepasaStock(urlMaterial[0]);
                        if (isNewMaterialOk) {
                            addArticulo(urlMaterial[0], urlMaterial[1], null, true, false, false,
                                    Integer.parseInt(urlMaterial[2]), false, false, null,
                                    urlMaterial[3], null);
                            loadMateriales();
                        } else {
                            Toast.makeText(this, "No se puede añadir mas materiales de lo permitido",
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                break;
            // Finalización y lectura del código de barras del aparato
            case 14:
            // Both codes are parsed as a ZXing scan result using the integrator's request code.
            // Code 14 also saves at the end of the case, which ends the maintenance.
            case 49374:
                IntentResult resultado =
                        IntentIntegrator.parseActivityResult(49374, resultCode,
                                data);
                BarcodeInfo barcodeInfo = new BarcodeInfo(resultado);
                if (barcodeInfo.isValid() &&
                        this.engrase.getCodigoAparato().equals(barcodeInfo.getCodigoAparato())) {
                    // This company ignores the scanned location: the first valid scan stamps the
                    // hueco, the second the cabina, and later scans change nothing.
                    if (Company.isExtinsa()) {
                        if (linea.getMarcajeHueco() == null) {
                            linea.setMarcajeHueco(new Date());
                        } else if (linea.getMarcajeCabina() == null) {
                            linea.setMarcajeCabina(new Date());
                        }
                    } else {
                        if (barcodeInfo.isFoso()) {
                            // On a mecano aparato a second foso scan, after the hueco is stamped,
                            // is taken as the poleas point.
                            if (linea.getMarcajeHueco() != null && isMecano) {
                                linea.setMarcajePoleas(new Date());
                            } else {
                                linea.setMarcajeHueco(new Date());
                                if (Company.isSamar()) {
                                    SeleccionaCheclist(getString(R.string.hueco));
                                }
                            }
                        } else if (barcodeInfo.isCabina()) {
                            linea.setMarcajeCabina(new Date());
                            if (Company.isSamar()) {
                                SeleccionaCheclist(getString(R.string.cabina_guion));
                            }
                        } else if (barcodeInfo.isSalaMaquinas()) {
                            linea.setMarcajeMaquinas(new Date());
                            if (Company.isSamar()) {
                                SeleccionaCheclist(getString(R.string.c_maquinas));
                            }
                        } else if (barcodeInfo.isPoleas()) {
                            linea.setMarcajePoleas(new Date());
                        } else if (barcodeInfo.isInteriorCabina()) {
                            linea.setMarcajeOtros(new Date());
                        }
                    }

                    // Photos already stored for this aparato with QR type "E" are tied to this
                    // line and its operator, so the clocking scan carries its photo evidence.
                    if (Company.isFichajeFoto()) {

                        for (Foto modelo : DataContext.getFotos().getByIdCodigoAparatoQR(
                                this.engrase.getCodigoAparato(), "E")) {
                            modelo.setEngrase(linea);
                            modelo.setCodigoOperario(linea.getCodigoOperario());
                            modelo.setTipo("E");
                            modelo.setEntityName("QR");
                            DataContext.getFotos().update(modelo);
                            linea.getFotos().add(modelo);
                        }
                    }
                    // Screen values are copied into linea before it is persisted, and the screen
                    // is reloaded from the saved line.
                    updateModel();
                    DataContext.getEngrases().update(linea);
                    loadModel();
                } else if (Company.isEuroascensores()) {
                    // For this company a scan that does not match the aparato code may instead
                    // match the aparato's llavin code; a null aparato skips straight to the
                    // invalid-barcode message.
                    if (aparato != null && barcodeInfo.isValid() && StringUtils
                            .isEquals(aparato.getLlavin(), barcodeInfo.getCodigoAparato())) {

                        if (barcodeInfo.isFoso()) {
                            if (linea.getMarcajeHueco() != null && isMecano) {
                                linea.setMarcajePoleas(new Date());
                            } else {
                                linea.setMarcajeHueco(new Date());
                                if (Company.isSamar()) {
                                    SeleccionaCheclist(getString(R.string.hueco));
                                }
                            }
                        } else if (barcodeInfo.isCabina()) {
                            linea.setMarcajeCabina(new Date());
                            if (Company.isSamar()) {
                                SeleccionaCheclist(getString(R.string.cabina_guion));
                            }
                        } else if (barcodeInfo.isSalaMaquinas()) {
                            linea.setMarcajeMaquinas(new Date());
                            if (Company.isSamar()) {
                                SeleccionaCheclist(getString(R.string.c_maquinas));
                            }
                        } else if (barcodeInfo.isPoleas()) {
                            linea.setMarcajePoleas(new Date());
                        }
                        updateModel();
                        DataContext.getEngrases().update(linea);
                        loadModel();
                    } else {
                        Toast.makeText(this, getString(R.string.invalid_barcode),
                                Toast.LENGTH_LONG).show();
                    }
                } else {
                    // This local shadows the engrase field: it is another active line of the same
                    // group for the scanned aparato, so the scan stamps that line instead of this
                    // one.
                    LineaEngrase engrase = null;
                    if (barcodeInfo.isValid()) {
                        engrase = DataContext.getEngrases()
                                .getActiveLineaByCodigoAparato(grupo.getId(),
                                        barcodeInfo.getCodigoAparato());
                    }
                    if (engrase != null) {
                        if (barcodeInfo.isFoso()) {
                            engrase.setMarcajeHueco(new Date());
                        } else if (barcodeInfo.isCabina()) {
                            engrase.setMarcajeCabina(new Date());
                        } else if (barcodeInfo.isSalaMaquinas()) {
                            engrase.setMarcajeMaquinas(new Date());
                        } else if (barcodeInfo.isPoleas()) {
                            engrase.setMarcajePoleas(new Date());
                        }

                        DataContext.getEngrases().update(engrase);
                    } else if (Company.isBeltran() &&
                            StringUtils.contains(barcodeInfo.getBarcode(), "http://")) {
                        Intent intent = new Intent(this, OnlineActivity.class);
                        intent.putExtra("PARAM_HIDE_TITLE", true);
                        intent.putExtra("PARAM_URL", barcodeInfo.getBarcode());
                        startActivity(intent);
                    } else {
                        Toast.makeText(this, getString(R.string.invalid_barcode),
                                Toast.LENGTH_LONG).show();
                        // These companies close the screen on an invalid scan.
                        if (Company.isLevagalia() || Company.isAso() ||
                                Company.isOmegaVitoria()) {
                            finish();
                        }
                    }
                }

                // For this company, once two QR clockings are recorded the line is saved without
                // waiting for code 14.
                if (Company.isMagg() && getNumFichajesQR() == 2) {
                    saveModel();
                }
                if (requestCode == 14) {
                    // On code 14 the line is saved, except for Salou when the line is already
                    // finished and has no clocking; then the save is skipped.
                    if (!Company.isSalou() || !linea.isFinalizado() || linea.hayFichaje()) {
                        saveModel();
                    }
                }
                break;
            case 2000:
                com.dorderel.utils.Log.e("AAA", "B - 2");
                if (resultCode == RESULT_OK && data != null) {
                    // Same photo-to-line linking as in the scan branch, run after reloading photos
                    // and before the save.
                    if (Company.isFichajeFoto()) {
                        loadFotos();
                        for (Foto modelo : DataContext.getFotos().getByIdCodigoAparatoQR(
                                this.engrase.getCodigoAparato(), "E")) {
                            modelo.setEngrase(linea);
                            modelo.setCodigoOperario(linea.getCodigoOperario());
                            modelo.setTipo("E");
                            modelo.setEntityName("QR");
                            DataContext.getFotos().update(modelo);
                            linea.getFotos().add(modelo);
                        }
                    }
                    saveModel();
                }
                break;
            // Marcaje del hueco
            case 4000:
                com.dorderel.utils.Log.e("AAA", "B - 3");
                if (resultCode == RESULT_OK && data != null) {
                    linea.setMarcajeHueco(new Date());
                    loadModel();
                }
                break;
            // Fecha de inicio (998) o de fin (999)
            case 998:
            case 999:
                if (resultCode == RESULT_OK && data != null) {
                    // A missing RESULT_DATE reads as 0, which gives the epoch date rather than
                    // null.
                    long fecha = data.getLongExtra("RESULT_DATE", 0);
                    Date fechaRecibida = new Date(fecha);
                    if (requestCode == 999) {
                        linea.setFechaFin(fechaRecibida);
                    } else {
                        linea.setFechaInicio(fechaRecibida);
                    }
                    loadModel();
                }
                break;
            case 1000:
                if (resultCode == RESULT_OK && data != null) {
                    ViewUtils.fillString(this, R.id.search_box_recordatorios,
                            data.getStringExtra("PARAM_CODIGO") + " - " +
                                    data.getStringExtra("PARAM_DESC"));
                }
                break;
            // Materiales de un movimiento de almacén
            case 111:
                if (resultCode == RESULT_OK) {
                    String codigoManiobra = data.getStringExtra("PARAM_CODIGO");
                    for (LineaMaterialAlmacen lineaMaterial : DataContext.getMaterialesAlmacen()
                            .getLineasByCodMov(codigoManiobra)) {
                        // Only movement lines with an outgoing quantity above 0 become materials;
                        // the quantity is passed as text.
                        if (lineaMaterial.getCantidadSalida() > 0) {
                            String cantidad = String.valueOf(lineaMaterial.getCantidadSalida());
                            addArticulo(lineaMaterial.getCodigoArticulo(), null, null, false,
                                    false, false, -1, false, false, null,
                                    cantidad, null, 0);
                        }
                    }
                    loadMateriales();
                }
                break;
            // Fotos tomadas con la cámara
            case 100:
            case 101:
            case 103:
            case 105:
            case 107:
            case 110:
                // Camera results: photoFileUri was set before the camera started and holds the
                // output file. Its name prefix decides the photo type.
                if (resultCode == RESULT_OK) {
                    try {
                        if (this.photoFileUri != null) {
                            String fileUri;
                            // requestCode can never be 99 in this group, so the encoded path of
                            // the URI is always used here.
                            if (requestCode == 99) {
                                fileUri =
                                        Storage.getRealPathFromURI(this, this.photoFileUri);
                            } else {
                                fileUri = this.photoFileUri.getEncodedPath();
                            }
                            Foto fotoModel = null;
                            // For 101, a photo already on the line with the same prefix (EHO_,
                            // ECB_, ECD_ or ECM_) is reused, so retaking a shot replaces it
                            // instead of adding a second one.
                            if (requestCode == 101) {
                                fotoModel = null;
                                for (Foto foto2 : linea.getFotos()) {
                                    if ((StringUtils.contains(foto2.getNombre(), "EHO_") &&
                                            StringUtils.contains(fileUri, "EHO_")) ||
                                            ((StringUtils.contains(foto2.getNombre(), "ECB_")) &&
                                                    StringUtils.contains(fileUri, "ECB_")) ||
                                            ((StringUtils.contains(foto2.getNombre(), "ECD_")) &&
                                                    StringUtils.contains(fileUri, "ECD_")) ||
                                            ((StringUtils.contains(foto2.getNombre(), "ECM_")) &&
                                                    StringUtils.contains(fileUri, "ECM_"))
                                            ) {
                                        fotoModel = foto2;
                                        break;
                                    }
                                }

                            }
                            // For 105, a photo with the same checklist prefix (MEN_, TRI_, ANU_ or
                            // SEM_) is reused the same way.
                            if (requestCode == 105) {
                                fotoModel = null;
                                for (Foto foto2 : linea.getFotos()) {
                                    if ((StringUtils.contains(foto2.getNombre(), "MEN_") &&
                                            StringUtils.contains(fileUri, "MEN_"))
                                            || StringUtils.contains(foto2.getNombre(), "TRI_") &&
                                            StringUtils.contains(fileUri, "TRI_")
                                            || StringUtils.contains(foto2.getNombre(), "ANU_") &&
                                            StringUtils.contains(fileUri, "ANU_")
                                            || ((StringUtils.contains(foto2.getNombre(), "SEM_")) &&
                                            StringUtils.contains(fileUri, "SEM_"))
                                            ) {
                                        fotoModel = foto2;
                                        break;
                                    }
                                }
                            }


                            if (fotoModel == null) {
                                fotoModel = Foto.create(linea);
                                // Campaign photos (107) go to the second photo list; all other new
                                // photos go to the main list.
                                if (requestCode == 107) {
                                    linea.getFotos2().add(fotoModel);
                                } else {
                                    linea.getFotos().add(fotoModel);
                                }

                            }

                            if (Company.isBaseRetec() || Company.isAlapontSL() ||
                                    Company.isKronolift()) {
                                fotoModel.setObservaciones(observacionesFoto);
                                fotoModel.setImprimir(imprimirFoto);
                            }
                            fotoModel.setNombre(fileUri);
                            fotoModel.setCodigoAparato(engrase.getCodigoAparato());
                            //Establece el tipo E_CAMP
                            if (requestCode == 107) {
                                fotoModel.setTipo("E_CAMP");
                                if (Company.isLaplana()) {
                                    fotoModel.setObservaciones("KEY");
                                }
                                // Only this company stores the campaign photo right away; for the
                                // others it is saved with the line.
                                if (Company.isMagar()) {
                                    DataContext.getFotos().update(fotoModel);
                                }
                                loadFotosCampana();
                            }

                            //Establece el tipo SELLx
                            if (requestCode == 103) {
                                if (StringUtils.contains(fileUri, "SELLO1_")) {
                                    fotoModel.setTipo("SELL1");
                                    fotoModel.setObservaciones("Parte Sello 1");
                                } else if (StringUtils.contains(fileUri, "SELLO2_")) {
                                    fotoModel.setTipo("SELL2");
                                    fotoModel.setObservaciones("Parte Sello 2");
                                } else if (StringUtils.contains(fileUri, "SELLO3_")) {
                                    fotoModel.setTipo("SELL3");
                                    fotoModel.setObservaciones("Parte Sello 3");
                                } else if (StringUtils.contains(fileUri, "SELLO4_")) {
                                    fotoModel.setTipo("SELL4");
                                    fotoModel.setObservaciones("Parte Sello 4");
                                }
                                this.loadFotosSello();
                            }

                            //Establece el tipo
                            if (requestCode == 105) {

                                if (StringUtils.contains(fileUri, "MEN_")) {
                                    fotoModel.setTipo("MEN");
                                    fotoModel.setObservaciones("Checklist AJ. BCN Mensual");
                                } else if (StringUtils.contains(fileUri, "SEM_")) {
                                    fotoModel.setTipo("SEM");
                                    fotoModel.setObservaciones("Checklist AJ. BCN Semestral");
                                } else if (StringUtils.contains(fileUri, "TRI_")) {
                                    fotoModel.setTipo("TRI");
                                    fotoModel.setObservaciones("Checklist AJ. BCN Trimestral");
                                } else if (StringUtils.contains(fileUri, "ANU_")) {
                                    fotoModel.setTipo("ANU");
                                    fotoModel.setObservaciones("Checklist AJ. BCN ANUAL");
                                }
                                this.loadFotosBCN();
                                // Return skips the general photo reload below; this list is
                                // refreshed by its own loader.
                                return;
                            }

                            //Establece el tipo de fichaje
                            if (requestCode == 101) {
                                if (StringUtils.contains(fileUri, "EHO_")) {
                                    fotoModel.setTipo("EHO");
                                    fotoModel.setObservaciones("Fichaje Foso");
                                } else if (StringUtils.contains(fileUri, "ECB_")) {
                                    fotoModel.setTipo("ECB");
                                    fotoModel.setObservaciones("Fichaje Cabina Techo");
                                } else if (StringUtils.contains(fileUri, "ECD_")) {
                                    fotoModel.setTipo("ECD");
                                    fotoModel.setObservaciones("Fichaje Cabina Botoneras");
                                } else if (StringUtils.contains(fileUri, "ECM_")) {
                                    fotoModel.setTipo("ECM");
                                    fotoModel.setObservaciones("Fichaje Cuarto de Maquinas");
                                }

                                this.loadFotosInstalacion();
                                return;
                            }
                            if (requestCode == 110) {
                                if (StringUtils.contains(fileUri, "EGE_")) {
                                    fotoModel.setTipo("EGE");
                                    fotoModel.setObservaciones("Fichaje General Exterior");
                                } else if (StringUtils.contains(fileUri, "EGI_")) {
                                    fotoModel.setTipo("EGI");
                                    fotoModel.setObservaciones("Fichaje General Exterior");
                                } else if (StringUtils.contains(fileUri, "EEM_")) {
                                    fotoModel.setTipo("EEM");
                                    fotoModel.setObservaciones("Fichaje Encuadrando motor");
                                } else if (StringUtils.contains(fileUri, "EEC_")) {
                                    fotoModel.setTipo("EEC");
                                    fotoModel.setObservaciones("Fichaje Encuadrando cuadro de maniobras");
                                } else if (StringUtils.contains(fileUri, "EMP_")) {
                                    fotoModel.setTipo("EMP");
                                    fotoModel.setObservaciones("Fichaje de las Medidas de las poleas con el metro");
                                } else if (StringUtils.contains(fileUri, "EMR_")) {
                                    fotoModel.setTipo("EMR");
                                    fotoModel.setObservaciones("Fichaje de la medida con el pie de rey del cable");
                                } else if (StringUtils.contains(fileUri, "EFI_")) {
                                    fotoModel.setTipo("EFI");
                                    fotoModel.setObservaciones("Fichaje Fotocelula interior");
                                } else if (StringUtils.contains(fileUri, "EFE_")) {
                                    fotoModel.setTipo("EFE");
                                    fotoModel.setObservaciones("Fichaje Fotocelula exterior");
                                }
                                // The photo is added again after Foto.create has already added it
                                // above, so the list can hold the same object twice.
                                linea.getFotos().add(fotoModel);
                                this.loadFotosInstalacionDaber();
                                return;
                            }

                            // Codes 100 and 107 end here and refresh the general list as well.
                            this.loadFotos();
                        }
                    } catch (Exception e) {
                        // Any failure while building the photo is logged and dropped, so the user
                        // gets no message.
                        com.dorderel.utils.Log.e("Error CAPTURE_IMAGE_INSTALACION_ACTIVITY ", e);

                    }
                } else {
                    Toast.makeText(this, R.string.msg_error_foto, Toast.LENGTH_LONG).show();
                }
                break;
            // Fotos de reparación
            case 102:
                if (resultCode == RESULT_OK) {
                    if (this.photoFileUri != null) {
                        String fileUri;
                        if (requestCode == 99) {
                            fileUri =
                                    Storage.getRealPathFromURI(this, this.photoFileUri);
                        } else {
                            fileUri = this.photoFileUri.getEncodedPath();
                        }
                        Foto fotoModel = null;
                        // For repair photos a photo with the same Rep_n_ prefix is replaced
                        // instead of duplicated.
                        if (requestCode == 102) {
                            for (Foto foto2 : linea.getFotos()) {
                                if ((StringUtils.contains(foto2.getNombre(), "Rep_1_") &&
                                        StringUtils.contains(fileUri, "Rep_1_"))
                                        || (StringUtils.contains(foto2.getNombre(), "Rep_2_") &&
                                        StringUtils.contains(fileUri, "Rep_2_"))
                                        || (StringUtils.contains(foto2.getNombre(), "Rep_4_") &&
                                        StringUtils.contains(fileUri, "Rep_4_"))
                                        || (StringUtils.contains(foto2.getNombre(), "Rep_3_") &&
                                        StringUtils.contains(fileUri, "Rep_3_"))) {
                                    fotoModel = foto2;
                                    break;
                                }
                            }
                        }

                        if (fotoModel == null) {
                            fotoModel = Foto.create(linea);
                            linea.getFotos().add(fotoModel);
                        }
                        fotoModel.setNombre(fileUri);
                        fotoModel.setCodigoAparato(engrase.getCodigoAparato());

                        if (requestCode == 102) {
                            if (StringUtils.contains(fileUri, "Rep_1_")) {
                                fotoModel.setTipo("Rep_1_");
                                fotoModel.setObservaciones("Reparación 1");
                            } else if (StringUtils.contains(fileUri, "Rep_2_")) {
                                fotoModel.setTipo("Rep_2_");
                                fotoModel.setObservaciones("Reparación 2");
                            } else if (StringUtils.contains(fileUri, "Rep_3_")) {
                                fotoModel.setTipo("Rep_3_");
                                fotoModel.setObservaciones("Reparación 3");
                            } else if (StringUtils.contains(fileUri, "Rep_4_")) {
                                fotoModel.setTipo("Rep_4_");
                                fotoModel.setObservaciones("Reparación 4");
                            }

                            this.loadFotosReparacion();
                        } else {

                            this.loadFotos();
                        }
                    }
                } else {
                    Toast.makeText(this, R.string.msg_error_foto, Toast.LENGTH_LONG).show();
                }
                break;
            // Fotos seleccionadas de la galería
            case 99:
                if (resultCode == RESULT_OK) {
                    // With multiple selection, every picked item is added. A single pick comes in
                    // getData instead of ClipData, and URIs that cannot be turned into a file path
                    // are skipped.
                    if (Company.activarSeleccionMultipleFotos()) {
                        if (data.getClipData() != null) {
                            ClipData clipData = data.getClipData();
                            for (int i = 0; i < clipData.getItemCount(); i++) {
                                ClipData.Item item = clipData.getItemAt(i);
                                Uri uri = item.getUri();
                                String fileUri = Storage.getRealPathFromURI(this, uri);
                                if (fileUri != null) {
                                    linea.getFotos()
                                            .add(Foto.create(linea, fileUri,
                                                    engrase.getCodigoAparato()));
                                }
                            }
                        } else if (data.getData() != null) {
                            Uri uri = data.getData();
                            String fileUri = Storage.getRealPathFromURI(this, uri);
                            if (fileUri != null) {
                                linea.getFotos()
                                        .add(Foto.create(linea, fileUri,
                                                engrase.getCodigoAparato()));
                            }
                        }

                    } else {

                        // photoFileUri is replaced by the gallery URI, so a camera URI prepared
                        // earlier is dropped.
                        this.photoFileUri = data.getData();
                        if (this.photoFileUri != null) {
                            String fileUri;
                            if (requestCode == 99) {
                                fileUri =
                                        Storage.getRealPathFromURI(this, this.photoFileUri);
                            } else {
                                fileUri = this.photoFileUri.getEncodedPath();
                            }
                            Foto fotoModel = Foto.create(linea);
                            fotoModel.setNombre(fileUri);
                            fotoModel.setCodigoAparato(engrase.getCodigoAparato());
                            if (Company.isBaseRetec() || Company.isAlapontSL() || Company.isKronolift()) {
                                fotoModel.setObservaciones(observacionesFoto);
                                fotoModel.setImprimir(imprimirFoto);
                            }
                            linea.getFotos().add(fotoModel);
                        }
                    }
                    this.loadFotos();
                } else {
                    Toast.makeText(this, R.string.msg_error_foto, Toast.LENGTH_LONG).show();
                }
                break;
            // Foto de sello seleccionada de la galería
            case 104:
                if (resultCode == RESULT_OK) {
                    // The seal slot (SELLO1_ to SELLO4_) is read from the name prepared before the
                    // gallery opened, not from the picked file, so photoFileUri must be non-null
                    // here or this throws.
                    String tipo = this.photoFileUri.getEncodedPath();
                    this.photoFileUri = data.getData();
                    if (this.photoFileUri != null) {
                        String fileUri;
                        if (requestCode == 104) {
                            fileUri =
                                    Storage.getRealPathFromURI(this, this.photoFileUri);
                        } else {
                            fileUri = this.photoFileUri.getEncodedPath();
                        }
                        Foto fotoModel = Foto.create(linea);
                        fotoModel.setNombre(fileUri);
                        fotoModel.setCodigoAparato(engrase.getCodigoAparato());

                        if (StringUtils.contains(tipo, "SELLO1_")) {
                            fotoModel.setTipo("SELL1");
                            fotoModel.setObservaciones("Parte Sello 1");
                        } else if (StringUtils.contains(tipo, "SELLO2_")) {
                            fotoModel.setTipo("SELL2");
                            fotoModel.setObservaciones("Parte Sello 2");
                        } else if (StringUtils.contains(tipo, "SELLO3_")) {
                            fotoModel.setTipo("SELL3");
                            fotoModel.setObservaciones("Parte Sello 3");
                        } else if (StringUtils.contains(tipo, "SELLO4_")) {
                            fotoModel.setTipo("SELL4");
                            fotoModel.setObservaciones("Parte Sello 4");
                        }
                        linea.getFotos().add(fotoModel);
                        this.loadFotosSello();
                    }
                } else {
                    Toast.makeText(this, R.string.msg_error_foto, Toast.LENGTH_LONG).show();
                }
                break;
            // Foto de estado de campana seleccionada de la galería
            case 106:
                if (resultCode == RESULT_OK) {
                    this.photoFileUri = data.getData();
                    if (this.photoFileUri != null) {
                        String fileUri;
                        if (requestCode == 106) {
                            fileUri =
                                    Storage.getRealPathFromURI(this, this.photoFileUri);
                        } else {
                            fileUri = this.photoFileUri.getEncodedPath();
                        }
                        Foto fotoModel = Foto.create(linea);
                        fotoModel.setNombre(fileUri);
                        fotoModel.setCodigoAparato(engrase.getCodigoAparato());
                        fotoModel.setTipo("E_CAMP");
                        if (Company.isLaplana()) {
                            fotoModel.setObservaciones("KEY");
                        }
                        linea.getFotos2().add(fotoModel);
                    }
                    this.loadFotosCampana();
                } else {
                    Toast.makeText(this, R.string.msg_error_foto, Toast.LENGTH_LONG).show();
                }
                break;

            default:
                if (this.extintorHelper != null) {
                    this.extintorHelper.onActivityResult(requestCode, resultCode, data);
                }
                if (this.biesHelper != null) {
                    this.biesHelper.onActivityResult(requestCode, resultCode, data);
                }
                if (this.columnasSecasHelper != null) {
                    this.columnasSecasHelper.onActivityResult(requestCode, resultCode, data);
                }
                break;

            // Observaciones de medición
            case 11:
                if (resultCode == RESULT_OK && data != null) {
                    linea.setLibre1(data.getStringExtra("PARAM_CODIGO"));
                    linea.setLibre2(data.getStringExtra("PARAM_DESCRIPCION"));
                    loadModel();
                }
                break;
            // Contactos
            case 10:
                if (resultCode == RESULT_OK) {
                    loadContactos(true, true);
                }
                break;
            // Fichaje de un operario
            case 7:
                if (resultCode == RESULT_OK && data != null) {
                    String operario = data.getStringExtra("OPERARIO");
                    String nombre = data.getStringExtra("NOMBRE");
                    Date inicio = new Date(data.getLongExtra("INICIO", 0));
                    Date fin = null;

                    // FIN is optional; without it the work entry has no end time. A missing INICIO
                    // reads as 0, the epoch.
                    if (data.hasExtra("FIN")) {
                        fin = new Date(data.getLongExtra("FIN", 0));
                    }
                    String firma = data.getStringExtra("FIRMA");
                    boolean jornadaCompleta = data.getBooleanExtra("TIEMPO_COMPLETO", false);
                    linea.addTrabajo(operario, nombre, inicio, fin, firma, jornadaCompleta);
                    loadOperarios();
                }
                break;
            // Observaciones de una foto
            case 8:
                // Photo notes are applied only while the group has no end date, so a closed group
                // cannot be edited.
                if (resultCode == RESULT_OK && data != null && grupo.getFechaFin() == null) {
                    int idFoto = data.getIntExtra("PARAM_RESULT_ID", -1);
                    String observaciones =
                            data.getStringExtra("PARAM_RESULT_OBSERVACIONES");
                    AsignaObservacionesFoto(idFoto, observaciones);
                    updateModel();
                    loadModel();
                    loadFotos();
                }
                break;
            // Concepto seleccionado como observaciones
            case 9:
                if (resultCode == RESULT_OK && data != null) {
                    linea.setObservaciones(data.getStringExtra(ConceptosList.PARAM_DESCRIPCION));
                    loadModel();
                }
                break;
            // Recordatorio creado
            case 6:
                if (resultCode == RESULT_OK) {
                    loadRecordatorios();
                    Toast.makeText(this, getString(R.string.recordatorio_creado),
                            Toast.LENGTH_LONG).show();
                }
                break;
            case 12:
                if (resultCode == RESULT_OK) {
                    loadRecordatorios();
                }
                break;
            // Equipos de medición
            case 15:
                // The equipment list comes serialized in a bundle; each item is added to the line
                // before the list is redrawn.
                if (resultCode == RESULT_OK && data != null && data.hasExtra("BUNDLE")) {
                    @SuppressWarnings("unchecked")
                    ArrayList<EquipoMedicion> equipos = (ArrayList<EquipoMedicion>) data
                            .getBundleExtra("BUNDLE").getSerializable("ARRAYLIST");
                    for (EquipoMedicion equipo : equipos) {
                        addEquipo(equipo);
                    }
                    loadEquiposMedicion();
                }
                break;
            // Puerta seleccionada como concepto
            case 732:
                if (resultCode == RESULT_OK && data != null) {
                    String codigoConcepto = data.getStringExtra("PARAM_PUERTA_ID_RESULT");
                    String descripcionConcepto = data.getStringExtra("PARAM_PUERTA_DES_RESULT");
                    linea.setCodigoConcepto(codigoConcepto);
                    linea.setDescripcionConcepto(descripcionConcepto);
                    loadModel();
                }
                break;
        }
    }

}
