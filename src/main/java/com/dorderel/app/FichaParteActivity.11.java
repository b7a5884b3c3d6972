package com.dorderel.app;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;
import com.dorderel.data.DataContext;
import com.dorderel.models.Concepto;
import com.dorderel.models.Factura;
import com.dorderel.models.Foto;
import com.dorderel.models.Parte;
import com.dorderel.models.Recordatorio;
import com.dorderel.sharedViews.TabRecordatoriosOnline;
import com.dorderel.utils.BarcodeInfo;
import com.dorderel.utils.ICodigoAparato;
import com.dorderel.utils.OnEditContactoListener;
import com.dorderel.utils.OnEditTrabajoOperarioListener;
import com.dorderel.utils.Storage;
import com.dorderel.utils.StringUtils;
import com.dorderel.utils.ViewUtils;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import java.util.Date;
import java.util.List;

/**
 * Edit screen for a Parte. It receives every sub-screen result through onActivityResult, and the
 * request code selects which field of the Parte gets filled.
 */
public class FichaParteActivity extends Activity implements OnEditTrabajoOperarioListener, ICodigoAparato, OnEditContactoListener {

    private Parte parte;
    /**
     * Holds the camera target set before the camera is launched. For results 100 and 107 the photo
     * path is read from here, not from the returned Intent, so this must be set before starting
     * the camera.
     */
    private Uri photoFileUri;
    /**
     * The observaciones and imprimir values are copied onto the next photo taken or chosen, for
     * some companies only.
     */
    private String observacionesFoto = null;
    private boolean imprimirFoto = false;

    private TabRecordatoriosOnline tabRecordatoriosOnline;


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Uri uri;
        String filePath;

        switch (requestCode) {
            // Foto de campaña elegida de la galería
            case 106:
                if (resultCode == RESULT_OK) {
                    uri = data.getData();
                    // Kept as the current photo URI so later code sees the last chosen image.
                    this.photoFileUri = uri;

                    if (uri != null) {
                        filePath = null;

                        if (requestCode == 106) {
                            filePath = Storage.getRealPathFromURI(this, uri);
                        } else {
                            filePath = uri.getEncodedPath();
                        }

                        Foto foto = Foto.create(parte);
                        foto.setNombre(filePath);
                        foto.setCodigoAparato(parte.getCodigoAparato());

                        // For some companies the photo observaciones are overwritten with a fixed
                        // marker, replacing any text set before.
                        if (Company.isLaplana())
                            foto.setObservaciones("KEY");

                        if (Company.isMagar()) {
                            foto.setTipoLlaves("si");
                            // Saved at once, since only this flag change goes through the data
                            // layer here.
                            DataContext.getFotos().update(foto);
                        }

                        // Campaign photos go to getFotos2, ordinary photos to getFotos.
                        parte.getFotos2().add(foto);
                    }
                    loadFotosCampana();
                } else {
                    Toast.makeText(this, R.string.msg_error_foto, Toast.LENGTH_LONG).show();
                }
                break;

            // Fotos elegidas de la galería
            case 99:
                if (resultCode == RESULT_OK) {
                    if (Company.activarSeleccionMultipleFotos()) {
                        // With multiple selection, several images come back in ClipData and a
                        // single one in getData. Images whose path cannot be resolved are skipped.
                        if (data.getClipData() != null) {
                            ClipData mClipData = data.getClipData();
                            for (int i = 0; i < mClipData.getItemCount(); i++) {
                                ClipData.Item item = mClipData.getItemAt(i);
                                Uri mUri = item.getUri();
                                String realPathFromURI = Storage.getRealPathFromURI(this, mUri);
                                if (realPathFromURI != null)
                                    parte.getFotos().add(Foto.create(parte, realPathFromURI));

                            }

                        } else if (data.getData() != null) {
                            String realPathFromURI = Storage.getRealPathFromURI(this, data.getData());
                            if (realPathFromURI != null)
                                parte.getFotos().add(Foto.create(parte, realPathFromURI));
                        }
                    } else {
                        uri = data.getData();
                        this.photoFileUri = uri;
                        if (uri != null) {
                            // In single selection the resolved path is stored even when it is
                            // null.
                            String realPathFromURI = Storage.getRealPathFromURI(this, this.photoFileUri);
                            Foto foto = Foto.create(parte);
                            foto.setNombre(realPathFromURI);
                            foto.setCodigoAparato(parte.getCodigoAparato());

                            if (Company.isBaseRetec() || Company.isAlapontSL() || Company.isKronolift()) {
                                foto.setObservaciones(observacionesFoto);
                                foto.setImprimir(imprimirFoto);
                            }

                            if (Company.isLaplana())
                                foto.setObservaciones("KEY");

                            parte.getFotos().add(foto);
                        }
                    }

                    loadFotos();
                } else {
                    Toast.makeText(this, R.string.msg_error_foto, Toast.LENGTH_LONG).show();
                }
                break;

            // Fotos hechas con la cámara (107: foto de campaña)
            case 100:
            case 107:
                if (resultCode == RESULT_OK) {
                    if (this.photoFileUri != null) {
                        filePath = this.photoFileUri.getEncodedPath();

                        Foto foto = Foto.create(parte);
                        foto.setNombre(filePath);
                        foto.setCodigoAparato(parte.getCodigoAparato());

                        if (Company.isBaseRetec() || Company.isAlapontSL() || Company.isKronolift()) {
                            foto.setObservaciones(observacionesFoto);
                            foto.setImprimir(imprimirFoto);
                        }

                        // 107 is the campaign-photo case. It reuses the campaign rules of 106 and
                        // adds the photo to getFotos2.
                        if (requestCode == 107) {
                            if (Company.isLaplana())
                                foto.setObservaciones("KEY");

                            if (Company.isMagar()) {
                                foto.setTipoLlaves("si");
                                DataContext.getFotos().update(foto);
                            }

                            parte.getFotos2().add(foto);
                            loadFotosCampana();
                        } else {
                            loadFotos();
                            parte.getFotos().add(foto);
                        }
                    }
                } else {
                    Toast.makeText(this, R.string.msg_error_foto, Toast.LENGTH_LONG).show();
                }
                break;
            case 18:
                loadGastos(true);
                break;

            case 160719:
                if (resultCode == RESULT_OK && data != null) {
                    if (Company.isOctavio())
                        parte.setObservacionesInternas(data.getStringExtra("PARAM_OBSERVACIONES"));
                    loadModel();
                }
                break;

            // Fechas elegidas: 900 inicio, 901 fin, el resto desplazamiento
            case 900:
            case 901:
            case 997:
                if (resultCode == RESULT_OK) {
                    // A missing extra gives 0, which becomes the 1970 epoch date instead of null.
                    long timeDate = data.getLongExtra("RESULT_DATE", 0);
                    Date newDate = new Date(timeDate);

                    // For some companies the end date goes to fechaFinEdit, leaving fechaFin
                    // untouched.
                    if (requestCode == 901) {
                        if (Company.hasFechaFinEdit() || Company.isDurango() || Company.isImeleva() || Company.isPuertasJurado()) {
                            parte.setFechaFinEdit(newDate);
                        } else {
                            parte.setFechaFin(newDate);
                        }
                    } else if (requestCode == 900) {
                        parte.setFechaInicio(newDate);
                    } else {
                        parte.setFechaDesplazamiento(newDate);
                    }

                    // For these companies the hour count is recalculated after any of the three
                    // dates changes.
                    if (Company.isImeleva() || Company.isCORCAN())
                        calcularNumHoras();
                }
                break;

            case 732:
                if (resultCode == RESULT_OK && data != null) {
                    parte.setCodigoConcepto(data.getStringExtra("PARAM_PUERTA_ID_RESULT"));
                    parte.setDescripcionConcepto(data.getStringExtra("PARAM_PUERTA_DES_RESULT"));
                    loadModel();
                }
                break;

            // Marcaje por código leído
            case 2000:
                if (resultCode == RESULT_OK && data != null) {

                    if (!StringUtils.isEmpty(data.getStringExtra("PARAM_BARCODE"))) {
                        // The first scanned code fills marcaje. Every later one overwrites
                        // marcaje2, so at most two marks are kept.
                        if (parte.getMarcaje() == null) {
                            parte.setMarcaje(new Date());
                            parte.setTipoMarcaje(data.getStringExtra("PARAM_BARCODE_SUFFIX"));
                        } else {
                            parte.setMarcaje2(new Date());
                            parte.setTipoMarcaje2(data.getStringExtra("PARAM_BARCODE_SUFFIX"));
                        }
                    } else {
                        if (Company.isAsmon() && data.getBooleanExtra("PARAM_NO_CODE_AND_TAG", false)) {
                            parte.setPassPda("*");
                        }
                    }

                    // Runs after the branch above, so PARAM_CODE from the result always ends up as
                    // passPda.
                    parte.setPassPda(data.getStringExtra("PARAM_CODE"));

                    if (Company.isFichajeFoto()) {
                        loadFotos();
                        List<Foto> fotosQR = DataContext.getFotos().getByIdCodigoAparatoQR(parte.getCodigoAparato(), "P");
                        for (Foto fotoQR :
                                fotosQR) {
                            fotoQR.setParte(parte);
                            fotoQR.setCodigoOperario(parte.getCodigoOperario());
                            fotoQR.setTipo("P");
                            fotoQR.setEntityName("QR");
                            DataContext.getFotos().update(fotoQR);
                            parte.getFotos().add(fotoQR);
                        }
                    }
                    // Saved straight away so the marks are not lost if the screen is left without
                    // saving.
                    saveModel();
                }
                break;

            case 2222:
                // The field is read once into a local. Results for code 2222 are ignored while the
                // tab does not exist.
                TabRecordatoriosOnline tabRecordatoriosOnline = this.tabRecordatoriosOnline;
                if (tabRecordatoriosOnline != null) {
                    tabRecordatoriosOnline.onActivityResult(requestCode, resultCode, data);
                }
                break;

            // Firmas: 1 cliente, 2 operario, 3 segundo operario
            case 1:
            case 2:
            case 3:
                if (resultCode == RESULT_OK) {
                    if (requestCode == 1) {
                        parte.setFechaFirmaCliente(new Date());
                        // Missing VAL1 is stored as -1. Some companies do not store the rating at
                        // all.
                        if (!Company.isEverest() && !Company.isUtebo() && !Company.isQualityLimp())
                            parte.setValSer1(data.getIntExtra("VAL1", -1));
                    } else if (requestCode == 2) {
                        parte.setFechaFirmaOperario(new Date());
                    } else {
                        parte.setFechaFirmaOperario2(new Date());
                    }
                    loadFirmas();
                } else if (resultCode == 99) {
                    // Firma borrada
                    if (requestCode == 1) {
                        parte.setFechaFirmaCliente(null);
                    } else if (requestCode == 2) {
                        parte.setFechaFirmaOperario(null);
                    } else {
                        parte.setFechaFirmaOperario2(null);
                    }

                    loadFirmas();
                }

                break;

            case 996:
                if (resultCode == RESULT_OK && data != null) {

                    String contrato = data.getStringExtra("PARAM_CODIGO") + " - " + data.getStringExtra("PARAM_DESC");
                    // Only the search box text changes. The Parte itself is not modified.
                    ViewUtils.fillString(this, R.id.search_box_recordatorios, contrato);
                }

                break;

            case 9:
                if (resultCode == RESULT_OK && data != null) {
                    parte.setResolucion(data.getStringExtra(ConceptosList.PARAM_DESCRIPCION));
                    loadModel();
                }
                break;

            case 21:
                if (resultCode == RESULT_OK && data != null) {
                    parte.setCotizacion(data.getStringExtra("NUMERO PRESUPUESTO"));
                    loadModel();
                }
                break;

            case 22:
                if (resultCode == RESULT_OK && data != null) {
                    String motivo = data.getStringExtra("PARAM_CODIGO") + " - " + data.getStringExtra("PARAM_DESC");
                    parte.setMotivoParado(motivo);
                    loadModel();
                }
                break;


            case 11:

                if (resultCode == RESULT_OK) {

                    String codigo = data.getStringExtra(ConceptosList.PARAM_CODIGO);
                    String desc = data.getStringExtra(ConceptosList.PARAM_DESCRIPCION);
                    parte.setCodigoConcepto(codigo);
                    parte.setDescripcionConcepto(desc);
                    loadModel();
                }

                break;

            // Conceptos 1 a 4 de la factura
            case 14:
            case 15:
            case 16:
            case 17:

                if (resultCode == RESULT_OK) {

                    String codigo = data.getStringExtra(ConceptosList.PARAM_CODIGO);
                    Concepto concepto = DataContext.getConceptos().getByCodigo(codigo);

                    if (codigo != null) {
                        Factura factura = parte.getFactura();
                        // Request codes 14 to 17 map to concepto slots 1 to 4. The price copied is
                        // the concepto's labour price.
                        if (requestCode == 14) {
                            factura.setCodCon1(codigo);
                            factura.setDesCon1(concepto.getDescripcion());
                            factura.setImpCon1(concepto.getPrecioMO());
                        } else if (requestCode == 15) {
                            factura.setCodCon2(codigo);
                            factura.setDesCon2(concepto.getDescripcion());
                            factura.setImpCon2(concepto.getPrecioMO());
                        } else if (requestCode == 16) {
                            factura.setCodCon3(codigo);
                            factura.setDesCon3(concepto.getDescripcion());
                            factura.setImpCon3(concepto.getPrecioMO());
                        } else {
                            factura.setCodCon4(codigo);
                            factura.setDesCon4(concepto.getDescripcion());
                            factura.setImpCon4(concepto.getPrecioMO());
                        }
                    }

                    loadModel();
                }

                break;

            case 12:

                if (resultCode == RESULT_OK) {
                    String barcode = data.getStringExtra("PARAM_URL_LINK");
                    String[] items = StringUtils.parseEpsilonMovLink2(barcode);
                    if (items != null) {

                        // A false result rejects the article. The early return also skips
                        // loadMateriales.
                        if (!parte.isNewMaterialSobrepasaStock(items[0])) {
                            Toast.makeText(this, "No se puede añadir mas materiales de lo permitido", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        // Expects at least four items from the link. items[2] must be an integer
                        // string, or parseInt throws NumberFormatException.
                        addArticulo(items[0], items[1], null, true, false, false, Integer.parseInt(items[2]), false, false, null, items[3], null, false);
                        loadMateriales();
                    }
                }
                break;

            case 4:
                if (resultCode == RESULT_OK) {
                    boolean enStock = data.getBooleanExtra("EnStock", true);
                    boolean vandalismo = data.getBooleanExtra("Vandalismo", true);
                    boolean sinCargo = data.getBooleanExtra("SinCargo", false);
                    boolean provisional = data.getBooleanExtra("Provisional", false);
                    boolean tormenta = data.getBooleanExtra("Tormenta", false);
                    boolean facturable = data.getBooleanExtra("Facturable", true);
                    boolean mostrarTextos = data.getBooleanExtra("PARAM_SHOW_TEXTOS", false);
                    boolean elementoSeguridad = data.getBooleanExtra("ElementoSeguridad", false);
                    String codigoArticulo = data.getStringExtra("CodigoArticulo");
                    String descripcionArticulo = data.getStringExtra("DescripcionArticulo");
                    String codigoAlmacen = data.getStringExtra("CodigoAlmacen");
                    String lote = data.getStringExtra("Lote");
                    String referenciaImportacion = data.getStringExtra("ReferenciaImportacion");
                    String numeroAlbaran = data.getStringExtra("Maximo");
                    String numSerie = data.getStringExtra("NumSerie");

                    if (Company.hasArticulosConImporte())
                        addArticulo(codigoArticulo, descripcionArticulo, codigoAlmacen, enStock, vandalismo, sinCargo, -1, provisional, tormenta, lote, numeroAlbaran, referenciaImportacion, data.getDoubleExtra("Precio", 0), false);
                    else if (Company.isOnLevel() && parte.isNewMaterialSobrepasaStock(codigoArticulo)) {
                        addArticulo2(codigoArticulo, descripcionArticulo, codigoAlmacen, enStock, vandalismo, sinCargo, -1, provisional, tormenta, lote, numeroAlbaran, referenciaImportacion, 0.0, facturable);
                        loadMateriales();
                    } else if (Company.isBosaWB()) {
                        addArticuloBosaWB(codigoArticulo, descripcionArticulo, codigoAlmacen, enStock, vandalismo, sinCargo, -1, provisional, tormenta, lote, numeroAlbaran, referenciaImportacion, 0.0, facturable, elementoSeguridad, numSerie);
                        loadMateriales();
                    } else if (!Company.isEpsilon() && !Company.isUp() || parte.isNewMaterialSobrepasaStock(codigoArticulo))
                        addArticulo(codigoArticulo, descripcionArticulo, codigoAlmacen, enStock, vandalismo, sinCargo, -1, provisional, tormenta, lote, numeroAlbaran, referenciaImportacion, mostrarTextos);

                    // Runs for every branch, including those that already reloaded the materials.
                    loadMateriales();
                }

                break;

            case 7:
                if (resultCode == RESULT_OK && data != null) {

                    String codigo = data.getStringExtra("OPERARIO");
                    String nombre = data.getStringExtra("NOMBRE");
                    Date inicio = new Date(data.getLongExtra("INICIO", 0));
                    Date fin = null;

                    // FIN is optional. Without it the trabajo is added with a null end.
                    if (data.hasExtra("FIN"))
                        fin = new Date(data.getLongExtra("FIN", 0));

                    String firma = data.getStringExtra("FIRMA");
                    boolean tiempoCompleto = data.getBooleanExtra("TIEMPO_COMPLETO", false);
                    // tiempoCompleto defaults to false when the extra is missing.
                    parte.addTrabajo(codigo, nombre, inicio, fin, firma, tiempoCompleto);
                    loadOperarios();
                }
                break;

            case 8:
                // Photo observaciones are only assigned while the Parte has no fechaFin.
                if (resultCode == RESULT_OK && data != null && parte.getFechaFin() == null) {
                    AsignaObservacionesFoto(data.getIntExtra("PARAM_RESULT_ID", -1), data.getStringExtra("PARAM_RESULT_OBSERVACIONES"));
                }
                break;

            case 23:
                if (resultCode == RESULT_OK) {
                    String codigoAveria = data.getStringExtra(ResolucionAvisoList.PARAM_CODIGO);
                    String tipoAveria = data.getStringExtra(ResolucionAvisoList.PARAM_TIPO);

                    if (tipoAveria != null) {
                        // Only types R, M and O are stored, each into its own averia code. Any
                        // other type leaves the Parte unchanged.
                        if (tipoAveria.equals("R")) {
                            parte.setCodigoAveria2(codigoAveria);
                        }
                        if (tipoAveria.equals("M")) {
                            parte.setCodigoAveria3(codigoAveria);
                        }
                        if (tipoAveria.equals("O")) {
                            parte.setCodigoAveria4(codigoAveria);
                        }
                    }

                    loadModel();
                }
                break;
            case 6:
                if (resultCode == RESULT_OK) {
                    loadRecordatorios();
                    Toast.makeText(this, getString(R.string.recordatorio_creado), Toast.LENGTH_LONG).show();
                }
                break;
            case 13:
                if (resultCode == RESULT_OK) {
                    loadRecordatorios();
                }
                break;
            case 10:

                if (resultCode == RESULT_OK) {
                    loadContactos(true, true);
                }
                break;
            // Fecha de entrada (998) o de salida (999)
            case 998:
            case 999:
                if (resultCode == RESULT_OK && data != null) {
                    long timeDate = data.getLongExtra("RESULT_DATE", 0);
                    Date newDate = new Date(timeDate);
                    // 998 sets fechaEntrada, 999 sets fechaSalida. Unlike 900 to 997, these cases
                    // reload the model.
                    if (requestCode == 998)
                        parte.setFechaEntrada(newDate);
                    else
                        parte.setFechaSalida(newDate);

                    loadModel();
                }

                break;
            case 993:
                if (resultCode == RESULT_OK && data != null) {
                    long timeDate = data.getLongExtra("RESULT_DATE", 0);
                    parte.setFechaDesplazamiento(new Date(timeDate));
                    loadModel();
                }
                break;
            case 994:
                if (resultCode == RESULT_OK && data != null) {
                    long timeDate = data.getLongExtra("RESULT_DATE", 0);
                    parte.setFechaInicio(new Date(timeDate));
                    loadModel();
                }
                break;
            case 995:
                if (resultCode == RESULT_OK && data != null) {
                    long timeDate = data.getLongExtra("RESULT_DATE", 0);
                    parte.setFechaFin(new Date(timeDate));
                    loadModel();
                }
                break;

            // Lectura de código de barras (49375: marcaje de fin)
            case 49374:
            case 49375: {
                // Always parsed with 49374, the scanner library's own request code, so that 49375
                // results are also parsed. IntentIntegrator returns null for any other code.
                IntentResult result = IntentIntegrator.parseActivityResult(49374, resultCode, data);
                BarcodeInfo info = new BarcodeInfo(result);
                // The Parte must have a non-null codigoAparato. A scan only counts when it matches
                // that code.
                if (info.isValid() && parte.getCodigoAparato().equals(info.getCodigoAparato())) {
                    if (Company.isExtinsa()) {
                        if (parte.getMarcaje() == null) {
                            parte.setMarcaje(new Date());
                        } else {
                            parte.setMarcaje2(new Date());
                        }
                    } else if (!Company.isMagg() && !Company.isAso()) {
                        parte.setMarcaje(new Date());
                        parte.setTipoMarcaje(info.getSufix());
                        // For these companies the first valid scan sets fechaInicio and every
                        // later one overwrites fechaFin.
                        if (Company.isEverest() || Company.isUtebo() || Company.isQualityLimp()) {
                            if (parte.getFechaInicio() != null) {
                                parte.setFechaFin(new Date());
                            } else {
                                parte.setFechaInicio(new Date());
                            }
                        }
                    } else {
                        if (parte.getMarcaje() == null) {
                            parte.setMarcaje(new Date());
                            parte.setTipoMarcaje(info.getSufix());
                        }
                        // Compared after marcaje may have just been set from this same scan. A
                        // first scan with 49375 therefore sees equal suffixes and shows the
                        // start/end error instead of setting marcaje2.
                        boolean mismoSufijo = StringUtils.isEquals(info.getSufix(), parte.getTipoMarcaje());
                        // Only 49375 records the end marcaje. 49374 only fills the start marcaje
                        // when it is empty.
                        if (requestCode == 49375) {
                            if (!mismoSufijo) {
                                parte.setMarcaje2(new Date());
                                parte.setTipoMarcaje2(info.getSufix());
                            } else {
                                Toast.makeText(this, R.string.msg_error_cb_equals_start_and_end, Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                } else if (Company.isBeltran() && StringUtils.contains(info.getBarcode(), "http://")) {
                    Intent onlineIntent = new Intent(this, OnlineActivity.class);
                    onlineIntent.putExtra("PARAM_HIDE_TITLE", true);
                    onlineIntent.putExtra("PARAM_URL", info.getBarcode());
                    startActivity(onlineIntent);
                } else {
                    Toast.makeText(this, R.string.invalid_barcode, Toast.LENGTH_LONG).show();
                }

                // Runs whether or not the scanned code was valid. QR photos stored for this
                // aparato are attached to the Parte as type "P" and saved one by one.
                if (Company.isFichajeFoto()) {
                    loadFotos();
                    for (Foto fotoQR : DataContext.getFotos().getByIdCodigoAparatoQR(parte.getCodigoAparato(), "P")) {
                        fotoQR.setParte(parte);
                        fotoQR.setCodigoOperario(parte.getCodigoOperario());
                        fotoQR.setTipo("P");
                        fotoQR.setEntityName("QR");
                        DataContext.getFotos().update(fotoQR);
                        parte.getFotos().add(fotoQR);
                    }
                }

                // Stamps every active recordatorio of the scanned aparato with the same scan time,
                // then saves them in one update call.
                if (info.isValid() && Company.isAso()) {
                    List<Recordatorio> recordatorios = DataContext.getRecordatorios().getActiveByCodigoAparato(info.getCodigoAparato(), null, false);
                    if (recordatorios != null) {
                        for (Recordatorio recordatorio : recordatorios) {
                            recordatorio.setMarcaje(new Date());
                        }
                        DataContext.getRecordatorios().update(recordatorios);
                    }
                }
                break;
            }

        }
    }

}
