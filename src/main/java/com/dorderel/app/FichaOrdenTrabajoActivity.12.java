package com.dorderel.app;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;
import com.dorderel.app.adapters.FasesOTAdapter;
import com.dorderel.data.DataContext;
import com.dorderel.models.Foto;
import com.dorderel.models.LineaFaseOT;
import com.dorderel.models.LineaMaterialAlmacen;
import com.dorderel.models.LineaOT;
import com.dorderel.models.OrdenTrabajo;
import com.dorderel.models.Stock;
import com.dorderel.sharedViews.TabRecordatoriosOnline;
import com.dorderel.utils.BarcodeInfo;
import com.dorderel.utils.ICodigoAparato;
import com.dorderel.utils.OnEditContactoListener;
import com.dorderel.utils.OnEditTrabajoOperarioListener;
import com.dorderel.utils.Storage;
import com.dorderel.utils.StringUtils;
import com.dorderel.utils.UIBiesHelper;
import com.dorderel.utils.UIExtintorHelper;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class FichaOrdenTrabajoActivity extends Activity implements ICodigoAparato, OnEditTrabajoOperarioListener, OnEditContactoListener, FasesOTAdapter.IFasesOTAdaptenerListener {

    private Uri photoFileUri;
    private OrdenTrabajo orden;
    private boolean isMecano;
    private String observacionesFoto = null;
    private boolean imprimirFoto = false;
    private UIExtintorHelper extintorHelper;
    private UIBiesHelper biesHelper;
    private TabRecordatoriosOnline tabRecordatoriosOnline;
    private LineaOT linea;
    private LineaFaseOT lineaFaseOT;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {

            // firmas: 1 cliente, 2 operario, 3 segundo operario
            case 1:
            case 2:
            case 3:
                if (resultCode == Activity.RESULT_OK) {
                    if (requestCode == 1) {
                        linea.setFechaFirmaCliente(new Date());
                        linea.setValSer1(data.getIntExtra("VAL1", -1));
                    } else if (requestCode == 2) {
                        linea.setFechaFirmaOperario(new Date());
                    } else {
                        linea.setFechaFirmaOperario2(new Date());
                    }

                    loadFirmas();

                } else if (Company.isElcanLasso()) {
                    loadFirmas();
                }
                break;
            case 111:
                if (resultCode == Activity.RESULT_OK) {
                    final String returnString = data.getStringExtra("PARAM_CODIGO");

                    // Every warehouse line of the returned movement code with a positive outgoing
                    // quantity becomes one material, with the quantity passed as text; lines with
                    // zero or negative quantity are skipped.
                    List<LineaMaterialAlmacen> lineas = DataContext.getMaterialesAlmacen().getLineasByCodMov(returnString);
                    for (LineaMaterialAlmacen linea: lineas) {
                        if (linea.getCantidadSalida() > 0) {
                            String unidades = String.valueOf(linea.getCantidadSalida());
                            addArticulo(linea.getCodigoArticulo(), null, null, false, false, false, false, false, unidades, null, "");
                        }
                    }

                    loadMateriales();
                }
                break;
            case 106:
                if (resultCode == Activity.RESULT_OK) {
                    // A gallery pick for the campaign photos goes to getFotos2, not getFotos, and
                    // with no URI only the campaign list is refreshed.
                    this.photoFileUri = data.getData();
                    if (this.photoFileUri != null) {
                        String fileName = Storage.getRealPathFromURI(this, this.photoFileUri);

                        Foto foto = Foto.create(this.linea);
                        foto.setNombre(fileName);
                        foto.setCodigoAparato(orden.getCodigoAparato());
                        if (Company.isLaplana()) {
                            foto.setObservaciones("KEY");
                        }

                        this.linea.getFotos2().add(foto);
                    }

                    loadFotosCampana();
                } else {
                    Toast.makeText(this, R.string.msg_error_foto, Toast.LENGTH_LONG).show();
                }
                break;
            case 5:
                // Photo notes are accepted only while the work line has no end date, so a closed
                // line keeps its notes.
                if (resultCode == Activity.RESULT_OK && data != null && linea.getFechaFin() == null) {
                    AsignaObservacionesFoto(data.getIntExtra("PARAM_RESULT_ID", -1),
                            data.getStringExtra("PARAM_RESULT_OBSERVACIONES"));
                }
                break;
            case 99:
                if (resultCode == Activity.RESULT_OK) {

                    // With multiple selection on, ClipData holds several picked images and takes
                    // precedence over getData; paths that cannot be resolved are skipped rather
                    // than stored as null names.
                    if (Company.activarSeleccionMultipleFotos()) {
                        if (data.getClipData() != null) {
                            ClipData mClipData = data.getClipData();
                            for (int i = 0; i < mClipData.getItemCount(); i++) {
                                ClipData.Item item = mClipData.getItemAt(i);
                                Uri uri = item.getUri();
                                String fileName = Storage.getRealPathFromURI(this, uri);
                                if (fileName != null) {
                                    this.linea.getFotos().add(Foto.create(this.linea, fileName));
                                }
                            }
                        } else if (data.getData() != null) {
                            String fileName = Storage.getRealPathFromURI(this, data.getData());
                            if (fileName != null) {
                                this.linea.getFotos().add(Foto.create(this.linea, fileName));
                            }
                        }
                    } else {
                        // Single selection keeps the URI in photoFileUri, so the same field serves
                        // both gallery picks and camera captures.
                        this.photoFileUri = data.getData();
                        if (this.photoFileUri != null) {
                            String fileName = Storage.getRealPathFromURI(this, this.photoFileUri);

                            Foto foto = Foto.create(this.linea);
                            foto.setNombre(fileName);
                            foto.setCodigoAparato(orden.getCodigoAparato());
                            if (Company.isBaseRetec() || Company.isAlapontSL() || Company.isKronolift()) {
                                foto.setObservaciones(this.observacionesFoto);
                                foto.setImprimir(this.imprimirFoto);
                            }
                            this.linea.getFotos().add(foto);
                        }
                    }

                    loadFotos();
                } else {
                    Toast.makeText(this, R.string.msg_error_foto, Toast.LENGTH_LONG).show();
                }
                break;
            case 100:
            case 101:
            case 102:
            case 107:
            case 110:
                if (resultCode == Activity.RESULT_OK) {
                    // Camera captures store the file name from photoFileUri, which is set before
                    // the camera is launched; if it is null, no photo is added but the ISL save
                    // below still runs.
                    if (this.photoFileUri != null) {
                        String fileName = this.photoFileUri.getEncodedPath();

                        Foto foto = Foto.create(this.linea);
                        foto.setNombre(fileName);
                        foto.setCodigoAparato(orden.getCodigoAparato());

                        // Photos taken from a phase line are tied to that phase by entity name and
                        // id, so they can be listed under the phase.
                        if (requestCode == 101 && this.lineaFaseOT != null) {
                            foto.setEntityName("LineaFaseOT");
                            foto.setEntityId(String.valueOf(this.lineaFaseOT.getId()));
                        }

                        if (Company.isBaseRetec() || Company.isAlapontSL() || Company.isKronolift()) {
                            foto.setObservaciones(this.observacionesFoto);
                            foto.setImprimir(this.imprimirFoto);
                        }
                        // Code 107 sends the capture to the campaign list; every other code sends
                        // it to the main list.
                        if (requestCode == 107) {
                            if (Company.isLaplana()) {
                                foto.setObservaciones("KEY");
                            }
                            this.linea.getFotos2().add(foto);
                            loadFotosCampana();
                        } else {
                            this.linea.getFotos().add(foto);
                        }
                        // The photo type comes from a prefix in the file name, set when the
                        // capture was launched; a name with no known prefix keeps no type or fixed
                        // note.
                        if (requestCode == 102) {
                            if (StringUtils.contains(fileName, "EHO_")) {
                                foto.setTipo("EHO");
                                foto.setObservaciones("Fichaje Foso");
                            } else if (StringUtils.contains(fileName, "ECB_")) {
                                foto.setTipo("ECB");
                                foto.setObservaciones("Fichaje Cabina Techo");
                            } else if (StringUtils.contains(fileName, "ECD_")) {
                                foto.setTipo("ECD");
                                foto.setObservaciones("Fichaje Cabina Botoneras");
                            } else if (StringUtils.contains(fileName, "ECM_")) {
                                foto.setTipo("ECM");
                                foto.setObservaciones("Fichaje Cuarto de Maquinas");
                            }
                            loadFotosInstalacion();
                        } else if (requestCode == 110) {
                            if (StringUtils.contains(fileName, "EGE_")) {
                                foto.setTipo("EGE");
                                foto.setObservaciones("Fichaje General Exterior");
                            } else if (StringUtils.contains(fileName, "EGI_")) {
                                foto.setTipo("EGI");
                                foto.setObservaciones("Fichaje General Exterior");
                            } else if (StringUtils.contains(fileName, "EEM_")) {
                                foto.setTipo("EEM");
                                foto.setObservaciones("Fichaje Encuadrando motor");
                            } else if (StringUtils.contains(fileName, "EEC_")) {
                                foto.setTipo("EEC");
                                foto.setObservaciones("Fichaje Encuadrando cuadro de maniobras");
                            } else if (StringUtils.contains(fileName, "EMP_")) {
                                foto.setTipo("EMP");
                                foto.setObservaciones("Fichaje de las Medidas de las poleas con el metro");
                            } else if (StringUtils.contains(fileName, "EMR_")) {
                                foto.setTipo("EMR");
                                foto.setObservaciones("Fichaje de la medida con el pie de rey del cable");
                            } else if (StringUtils.contains(fileName, "EFI_")) {
                                foto.setTipo("EFI");
                                foto.setObservaciones("Fichaje Fotocelula interior");
                            } else if (StringUtils.contains(fileName, "EFE_")) {
                                foto.setTipo("EFE");
                                foto.setObservaciones("Fichaje Fotocelula exterior");
                            }
                            // For code 110 the same Foto was already added to getFotos above, so
                            // this adds it a second time to that list.
                            this.linea.getFotos().add(foto);
                            loadFotosInstalacionDaber();
                        } else {
                            loadFotos();
                        }
                    }
                    // For this company the form is copied to the model and the work line stored
                    // right after each capture, so the photo survives if the screen is lost.
                    if (Company.isISL()) {
                        updateModel();
                        DataContext.getOrdenesTrabajo().update(linea);
                    }
                } else {
                    Toast.makeText(this, "No se ha podido realizar la foto!", Toast.LENGTH_LONG).show();
                }
                break;
            case 4:
                if (resultCode == Activity.RESULT_OK) {

                    final String codigoArticulo = data.getStringExtra("CodigoArticulo");
                    final String descripcion = data.getStringExtra("DescripcionArticulo");
                    final String codigoAlmacen = data.getStringExtra("CodigoAlmacen");
                    // The flags take these defaults when the article picker omits them; stock and
                    // vandalism default to true, the rest to false.
                    final boolean enStock = data.getBooleanExtra("EnStock", true);
                    final boolean vandalismo = data.getBooleanExtra("Vandalismo", true);
                    final boolean sinCargo = data.getBooleanExtra("SinCargo", false);
                    final boolean provisional = data.getBooleanExtra("Provisional", false);
                    final boolean tormenta = data.getBooleanExtra("Tormenta", false);
                    final String lote = data.getStringExtra("Lote");
                    final String maximo = data.getStringExtra("Maximo");
                    final String referenciaImportacion = data.getStringExtra("ReferenciaImportacion");
                    final String numeroSerie = data.getStringExtra("NumSerie");
                    final boolean elemSeguridad = data.getBooleanExtra("ElementoSeguridad", false);

                    // Companies with priced articles pass the price, defaulting to 0, and skip the
                    // BosaWB-specific path.
                    if (Company.hasArticulosConImporte()) {
                        final double precio = data.getDoubleExtra("Precio", 0);
                        addArticulo(codigoArticulo, descripcion, codigoAlmacen, enStock, vandalismo, sinCargo, provisional, tormenta, maximo, referenciaImportacion, precio, lote);
                    } else {
                        if (Company.isBosaWB()) {
                            addArticuloBosaWB(codigoArticulo, descripcion, codigoAlmacen, enStock, vandalismo, sinCargo, provisional, tormenta, maximo, referenciaImportacion, lote, elemSeguridad, numeroSerie);
                            loadMateriales();
                        } else {
                            addArticulo(codigoArticulo, descripcion, codigoAlmacen, enStock, vandalismo, sinCargo, provisional, tormenta, maximo, referenciaImportacion, lote);
                        }
                    }

                    if (Company.isISL()) {
                        updateModel();
                        DataContext.getOrdenesTrabajo().update(linea);
                    } else if (Company.isSoler()) {
                        // The warning treats the article as taking one unit: with 5 in stock and a
                        // minimum of 5, the balance of 4 is below the minimum and the warning
                        // shows.
                        Stock stock = DataContext.getStock().getStock(codigoArticulo);
                        double qtySaldo = (stock.getQty()) - 1;
                        if (stock.getStockmin() > qtySaldo) {
                            Toast.makeText(DorderelApplication.getAppContext(), "Stock por debajo del Minimo", Toast.LENGTH_SHORT).show();
                        }

                    }

                    if (Company.isSarek()) {
                        this.calculaPrecioRetec();
                    }
                    loadMateriales();
                }
                break;
            case 9:
                if (resultCode == Activity.RESULT_OK) {
                    final String codigo = data.getStringExtra(ConceptosList.PARAM_CODIGO);
                    final String descripcion = data.getStringExtra(ConceptosList.PARAM_DESCRIPCION);
                    this.linea.setCodigoConcepto(codigo);
                    this.linea.setDescripcionConcepto(descripcion);

                    loadModel();
                }
                break;
            case 8:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    final String descripcion = data.getStringExtra(ConceptosList.PARAM_DESCRIPCION);
                    this.linea.setResolucion(descripcion);
                    loadModel();
                }
                break;
            case 12:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    this.linea.setCodigoConcepto(data.getStringExtra("ID_TRABAJO"));
                    this.linea.setDescripcionConcepto(data.getStringExtra("DESCRIPCION_TRABAJO"));
                    loadModel();
                }
                break;
            // Expenses are reloaded whatever the result, so cancelling the expenses screen still
            // refreshes the list.
            case 13:
                loadGastos(true);
                break;
            case 7:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    final String codigoOperario = data.getStringExtra("OPERARIO");
                    final String nombre = data.getStringExtra("NOMBRE");
                    // A missing start time becomes the epoch; FIN is optional, and without it the
                    // job is added with no end date.
                    long startDate = data.getLongExtra("INICIO", 0);
                    Date endDate = null;
                    if (data.hasExtra("FIN")) {
                        endDate = new Date(data.getLongExtra("FIN", 0));
                    }
                    final String firma = data.getStringExtra("FIRMA");
                    final boolean fullDay = data.getBooleanExtra("TIEMPO_COMPLETO", false);
                    this.linea.addTrabajo(codigoOperario, nombre, new Date(startDate), endDate, firma, fullDay);
                    loadOperarios();
                }
                break;

            case 2000:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    if (!StringUtils.isEmpty(data.getStringExtra("PARAM_BARCODE"))) {
                        // The first barcode sets the start mark and any later one overwrites the
                        // end mark; an empty barcode leaves both marks untouched but still saves.
                        if (this.linea.getMarcaje() == null) {
                            this.linea.setMarcaje(new Date());
                            this.linea.setTipoMarcaje(data.getStringExtra("PARAM_BARCODE_SUFFIX"));
                        } else {
                            this.linea.setMarcaje2(new Date());
                            this.linea.setTipoMarcaje2(data.getStringExtra("PARAM_BARCODE_SUFFIX"));
                        }
                    }

                    if (Company.isFichajeFoto()) {
                        loadFotos();

                        // QR photos already taken for this device with type O are attached to this
                        // work line, retagged as QR and stored before being added to its photo
                        // list.
                        List<Foto> fotos = DataContext.getFotos().getByIdCodigoAparatoQR(this.orden.getCodigoAparato(), "O");
                        for (Foto lineaFoto : fotos) {
                            lineaFoto.setOt(this.linea);
                            lineaFoto.setCodigoOperario(this.linea.getCodigoOperario());
                            lineaFoto.setTipo("O");
                            lineaFoto.setEntityName("QR");
                            DataContext.getFotos().update(lineaFoto);
                            this.linea.getFotos().add(lineaFoto);
                        }
                    }

                    saveModel();
                }
                break;
            case 997:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    long startDate = data.getLongExtra("RESULT_DATE", 0);
                    this.linea.setFechaDesplazamiento(new Date(startDate));
                    loadModel();
                }
                break;
            case 802:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    long startDate = data.getLongExtra("RESULT_DATE", 0);
                    Date fecha = new Date(startDate);
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(fecha);
                    // Only the hour of day of the picked time is kept as billable travel hours;
                    // 02:45 gives 2.
                    int hora = cal.get(Calendar.HOUR_OF_DAY);
                    this.linea.setHorasFacturableDesplazamiento(hora);
                    loadModel();
                }
                break;
            case 900:
                if (resultCode == Activity.RESULT_OK) {
                    long startDate = data.getLongExtra("RESULT_DATE", 0);
                    Date d = new Date(startDate);
                    linea.setFechaInicio(d);
                    if (Company.isImeleva()) {
                        this.calcularNumHoras();
                    }
                }
                break;
            case 904:
                if (resultCode == Activity.RESULT_OK) {
                    long startDate = data.getLongExtra("RESULT_DATE", 0);
                    Date d = new Date(startDate);
                    linea.setFechaInicioDesplazamiento2(d);
                }
                break;
            case 905:
                if (resultCode == Activity.RESULT_OK) {
                    long startDate = data.getLongExtra("RESULT_DATE", 0);
                    Date d = new Date(startDate);
                    // The end of the second trip must be strictly after its start; an equal or
                    // earlier time is refused and the old end stays.
                    if (d.getTime() > linea.getFechaInicioDesplazamiento2().getTime()) {
                        linea.setFechaFinDesplazamiento2(d);
                    } else {
                        Toast.makeText(this, "La hora fin tiene que ser superior a la hora inicio", Toast.LENGTH_LONG).show();
                    }
                }
                break;
            case 902:
                if (resultCode == Activity.RESULT_OK) {
                    long startDate = data.getLongExtra("RESULT_DATE", 0);
                    Date d = new Date(startDate);
                    linea.setFechaDesplazamiento(d);
                }
                break;
            case 903:
                if (resultCode == Activity.RESULT_OK) {
                    long startDate = data.getLongExtra("RESULT_DATE", 0);
                    Date d = new Date(startDate);
                    if (d.getTime() > linea.getFechaDesplazamiento().getTime()) {
                        linea.setFechaFinDesplazamiento(d);
                    } else {
                        Toast.makeText(this, "La hora fin tiene que ser superior a la hora inicio", Toast.LENGTH_LONG).show();
                    }
                }
                break;
            case 901:
                if (resultCode == Activity.RESULT_OK) {
                    long startDate = data.getLongExtra("RESULT_DATE", 0);
                    Date d = new Date(startDate);
                    // For these two companies an end time that is not later than the start is
                    // dropped with no message, and only the editable end date changes.
                    if (Company.isImeleva() || Company.isPuertasJurado()) {
                        if (d.getTime() > linea.getFechaInicio().getTime()) {
                            linea.setFechaFinEdit(d);
                            if (Company.isImeleva()) {
                                this.calcularNumHoras();
                            }
                        }
                    } else {
                        if (d.getTime() > linea.getFechaInicio().getTime()) {
                            linea.setFechaFin(d);
                            if (Company.isImeleva()) {
                                this.calcularNumHoras();
                            }
                        } else {
                            Toast.makeText(this, "La hora fin tiene que ser superior a la hora inicio", Toast.LENGTH_LONG).show();
                        }
                    }
                }
                break;
            case 998:
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null) {
                        long startDate = data.getLongExtra("RESULT_DATE", 0);
                        this.linea.setFechaInicio(new Date(startDate));
                        DataContext.getOrdenesTrabajo().update(this.linea);
                        loadModel();
                    }
                }
                break;
            case 999:
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null) {
                        long startDate = data.getLongExtra("RESULT_DATE", 0);
                        this.linea.setFechaFin(new Date(startDate));
                        if (Company.isImeleva() || Company.isPuertasJurado()) {
                            this.linea.setFechaFinEdit(new Date(startDate));
                        }
                        DataContext.getOrdenesTrabajo().update(this.linea);
                        loadModel();
                    }
                }
                break;
            case 15:
            // Codes 15, 49374 and 49375 all arrive as barcode scans of the device.
            case 49374:
            case 49375: {
                // the scan result is always parsed with the scanner's own request code
                IntentResult result = IntentIntegrator.parseActivityResult(49374, resultCode, data);
                BarcodeInfo info = new BarcodeInfo(result);
                // A scan only counts when it decodes to a valid code for the same device as this
                // order; a code for any other device falls through to the invalid-barcode message
                // and no mark is recorded.
                if (info.isValid() && StringUtils.isEquals(this.orden.getCodigoAparato(), info.getCodigoAparato())) {
                    // For this company the first scan sets the start mark and any later scan
                    // overwrites the end mark, with no suffix kept and no save or close, so the
                    // 49375 and 15 branches below never run.
                    if (Company.isExtinsa()) {
                        if (linea.getMarcaje() == null) {
                            linea.setMarcaje(new Date());
                        } else {
                            linea.setMarcaje2(new Date());
                        }

                        return;
                    }

                    // This stays false when the start mark is set by this scan, or when the
                    // operator is a mecano, so the end-mark checks below never reject those cases.
                    boolean equalSuffixes = false;
                    if (linea.getMarcaje() == null) {
                        linea.setMarcaje(new Date());
                        linea.setTipoMarcaje(info.getSufix());
                    } else if (this.isMecano == false) {
                        equalSuffixes = StringUtils.isEquals(info.getSufix(), linea.getTipoMarcaje());
                    }

                    // For 49375, when no start mark existed, this same scan also sets the end
                    // mark, so start and end both get the current time.
                    if (requestCode == 49375) {
                        if (this.isMecano) {
                            linea.setMarcaje2(new Date());
                            linea.setTipoMarcaje2(info.getSufix());
                        } else {
                            if (equalSuffixes == false) {
                                linea.setMarcaje2(new Date());
                                linea.setTipoMarcaje2(info.getSufix());
                            } else {
                                Toast.makeText(this, R.string.msg_error_cb_equals_start_and_end, Toast.LENGTH_LONG).show();
                            }
                        }
                    }

                    // For 15, a valid end scan sets the end mark, saves, and closes this screen
                    // with RESULT_OK only if the save succeeds; when the save fails the screen
                    // stays open.
                    if (requestCode == 15) {
                        if (equalSuffixes == false) {
                            linea.setMarcaje2(new Date());
                            linea.setTipoMarcaje2(info.getSufix());
                            if (saveModel()) {
                                this.setResult(Activity.RESULT_OK);
                                this.finish();
                            }
                        } else {
                            Toast.makeText(this, R.string.msg_error_cb_equals_start_and_end, Toast.LENGTH_LONG).show();
                        }
                    }
                } else {
                    Toast.makeText(this, R.string.msg_error_cb_invalid, Toast.LENGTH_LONG).show();
                }
                break;
            }
            case 16: {
                if (resultCode == Activity.RESULT_OK && data != null && data.hasExtra("BUNDLE")) {
                    Bundle bundle = data.getBundleExtra("BUNDLE");
                    ArrayList lineas = (ArrayList) bundle.getSerializable("ARRAYLIST");

                    linea.addEquiposMedicion(lineas);
                    loadEquiposMedicion();
                }
                break;
            }
            case 732:
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null) {
                        this.linea.setCodigoConcepto(data.getStringExtra("PARAM_PUERTA_ID_RESULT"));
                        this.linea.setDescripcionConcepto(data.getStringExtra("PARAM_PUERTA_DES_RESULT"));
                        loadModel();
                    }
                }
                break;
            case 2222:
                if (this.tabRecordatoriosOnline != null) {
                    this.tabRecordatoriosOnline.onActivityResult(requestCode, resultCode, data);
                }
                break;
            case 10:
                if (resultCode == Activity.RESULT_OK) {
                    loadRecordatorios();
                    if (!Company.isGeXXI()) {
                        String msg = getResources().getString(R.string.recordatorio_creado);
                        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
                    }
                }
                break;
            case 14:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    String codigoAparato = data.getStringExtra("CodigoAparato");
                    String barcode = data.getStringExtra("BARCODE");

                    // The device is changed only when the scanned device code differs from the
                    // current one.
                    if (StringUtils.isEquals(codigoAparato, this.orden.getCodigoAparato()) == false) {
                        changeAparato(codigoAparato, barcode, null);
                    }
                }
                break;
            default:
                // Codes not handled above go to the extinguisher and hose helpers, each of which
                // may ignore codes it does not own.
                if (this.extintorHelper != null) {
                    this.extintorHelper.onActivityResult(requestCode, resultCode, data);
                }
                if (this.biesHelper != null) {
                    this.biesHelper.onActivityResult(requestCode, resultCode, data);
                }
                break;

        }
    }


}
