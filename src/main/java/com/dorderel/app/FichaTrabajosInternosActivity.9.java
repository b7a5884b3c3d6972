package com.dorderel.app;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;
import com.dorderel.data.DataContext;
import com.dorderel.models.Aparato;
import com.dorderel.models.Averia;
import com.dorderel.models.Aviso;
import com.dorderel.models.Concepto;
import com.dorderel.models.Factura;
import com.dorderel.models.Foto;
import com.dorderel.models.LineaAviso;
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

public class FichaTrabajosInternosActivity extends Activity implements OnEditTrabajoOperarioListener, ICodigoAparato, OnEditContactoListener
{

	// ==================== Variables privadas ====================
	private LineaAviso linea;
	private Aviso aviso;
	private Aparato aparato;
	
	private Uri photoFileUri; // archivo de imagen que se crea para el directorio de fotos
	private boolean isMecano;
	private boolean isJohima;
	private boolean isBeltran;
	private boolean isAberlift;
	private boolean isMacPuarsa;


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		super.onActivityResult(requestCode, resultCode, intent);
		
		switch (requestCode)
		{
			case 1:
			case 2:
			case 3:
				// La firma se grabó en el fichero
				if (resultCode == RESULT_OK)
				{
					// Guarda la fecha de la firma en el modelo
					if (requestCode == 1)
					{
						linea.setFechaFirmaCliente(new Date());
						// The customer signature also carries a value rating. It is stored as -1
						// when the extra is absent.
						linea.setValSer1(intent.getIntExtra("VAL1", -1));
					}
					else if (requestCode == 2)
						linea.setFechaFirmaOperario(new Date());
					else
						linea.setFechaFirmaOperario2(new Date());
					loadFirmas();
				}
				else if (resultCode == 99)
				{
					// Borra la firma del elemento
					if (requestCode == 1)
						linea.setFechaFirmaCliente(null);
					else if (requestCode == 2)
						linea.setFechaFirmaOperario(null);
					else
						linea.setFechaFirmaOperario2(null);
					loadFirmas();
				}
				break;

			case 4:
				// Añade un artículo a la lista de materiales
				if (resultCode == RESULT_OK)
				{
					String codigo = intent.getStringExtra("CodigoArticulo");
					String descripcion = intent.getStringExtra("DescripcionArticulo");
					String almacen = intent.getStringExtra("CodigoAlmacen");
					boolean stock = intent.getBooleanExtra("EnStock", true);
					boolean vandalismo = intent.getBooleanExtra("Vandalismo", true);
					boolean sinCargo = intent.getBooleanExtra("SinCargo", false);
					boolean provisional = intent.getBooleanExtra("Provisional", false);
					boolean tormenta = intent.getBooleanExtra("Tormenta", false);
					String lote = intent.getStringExtra("Lote");
					String maximo = intent.getStringExtra("Maximo");
					
					// Epsilon and Up add the article only when isNewMaterialSobrepasaStock returns
					// true for the code. Every other company adds it unconditionally. A quantity
					// of -1 is passed because none is returned.
					if((!Company.isEpsilon() && !Company.isUp()) 
						|| ((Company.isEpsilon() || Company.isUp()) && linea.isNewMaterialSobrepasaStock(codigo)))
					{
						addArticulo(codigo, descripcion, almacen, stock, vandalismo, sinCargo, -1, provisional, tormenta, lote, maximo);
						loadMateriales();
					}
				}
				break;
				
			case 5:
				// Resolución de un parámetro
				if (resultCode == RESULT_OK && intent != null)
				{
					linea.setCodigoParametro(intent.getStringExtra("PARAM_CODIGO"));
					linea.setResolucion(intent.getStringExtra("PARAM_DESCRIPCION"));
					loadModel();
				}
				break;
			
			case 6:
				// Añade recordatorios al aviso
				if (resultCode == RESULT_OK)
				{
					loadRecordatorios();
					if(!Company.isGeXXI())
						Toast.makeText(this, R.string.recordatorio_creado, Toast.LENGTH_LONG).show();
				}
				break;

				
			case 28:
				// Código de resolución seleccionado
				if (resultCode == RESULT_OK && intent != null)
				{
					linea.setCodigoResolucion(intent.getStringExtra(ConceptosList.PARAM_CODIGO));
					loadModel();
				}
				break;
				
			case 29:
				if (resultCode == RESULT_OK && intent != null)
				{
					linea.setCodigoAveria(intent.getStringExtra(ConceptosList.PARAM_CODIGO));
					loadModel();
				}
				break;
				
			case 30:
				if (resultCode == RESULT_OK && intent != null)
				{
					linea.setCodigoAveria2(intent.getStringExtra(ConceptosList.PARAM_CODIGO));
					loadModel();
				}
				break;
				
			case 31:
				if (resultCode == RESULT_OK && intent != null)
				{
					linea.setCodigoResolucion2(intent.getStringExtra(ConceptosList.PARAM_CODIGO));
					loadModel();
				}
				break;
				
			case 32:
				if (resultCode == RESULT_OK && intent != null)
				{
					linea.setCodigoResolucion3(intent.getStringExtra(ConceptosList.PARAM_CODIGO));
					loadModel();
				}
				break;
				
			case 7:
				// Modifica el tiempo de un operario
				if (resultCode == RESULT_OK && intent != null)
				{
					String codigoOperario = intent.getStringExtra("OPERARIO");
					String nombreOperario = intent.getStringExtra("NOMBRE");
					// A missing start time yields the epoch (0 ms). A missing end time leaves the
					// work open with a null end.
					Date inicio = new Date(intent.getLongExtra("INICIO", 0));
					Date fin = intent.hasExtra("FIN") ? new Date(intent.getLongExtra("FIN", 0)) : null;
					String firma = intent.getStringExtra("FIRMA");
					boolean tiempoCompleto = intent.getBooleanExtra("TIEMPO_COMPLETO", false);
					
					linea.addTrabajo(codigoOperario, nombreOperario, inicio, fin, firma, tiempoCompleto);
					loadOperarios();
				}
				break;
			
			case 27:
				// Recarga los gastos
				loadGastos(true);
				break;

			case 8:
			case 12:
			case 13:
			case 14:
			case 15:
			case 16: 
			case 17: // Nuevo código de avería
				// Requests 8 and 12–17 pick fault codes at levels one to seven. Setting a level
				// clears every deeper level, so no deeper code from an earlier choice stays paired
				// with the new parent.
				if (resultCode == RESULT_OK && intent != null)
				{
					String codigo = intent.getStringExtra("PARAM_CODIGO");
					
					// Johima also takes the returned description as the resolution, but only when
					// it is not empty.
					if(isJohima && !StringUtils.isEmpty(intent.getStringExtra("PARAM_DESCRIPCION")))
						linea.setResolucion(intent.getStringExtra("PARAM_DESCRIPCION"));

					if(requestCode == 8)
					{
						linea.setCodigoAveria(codigo);
						
						// For these companies, choosing the first level also clears levels two to
						// seven. For the others, the deeper codes are kept.
						if(isBeltran || isAberlift || Company.isBosa() || Company.isBosaWB() || isMacPuarsa)
						{
							linea.setCodigoAveria2(null);
							linea.setCodigoAveria3(null);
							linea.setCodigoAveria4(null);
							linea.setCodigoAveria5(null);
							linea.setCodigoAveria6(null);
							linea.setCodigoAveria7(null);
						}
						
						// Vandalismo
						if (Company.isAlapont())
						{
							// Alapont only ever turns vandalism on, for faults of type "F". It
							// never clears an existing mark.
							Averia averia = DataContext.getAverias().getByCodigo(codigo);
							if (averia != null && StringUtils.isEquals(averia.getTipo(), "F"))
								linea.setVandalismo(true);
						}
					}
					else if(requestCode == 12)
					{
						linea.setCodigoAveria2(codigo);
						linea.setCodigoAveria3(null);
						linea.setCodigoAveria4(null);
						linea.setCodigoAveria5(null);
						linea.setCodigoAveria6(null);
						linea.setCodigoAveria7(null);
						
						// Vandalismo
						// Códigos de vandalismo que empiecen por V_...
						if(Company.isAPM() && codigo != null)
							linea.setVandalismo(StringUtils.isEquals(StringUtils.left(codigo, 2), "V_"));
						
						if (Company.isAlapont())
						{
							Averia averia = DataContext.getAverias().getByCodigo(codigo);
							if (averia != null && StringUtils.isEquals(averia.getTipo(), "F"))
								linea.setVandalismo(true);
						}
					}
					else if(requestCode == 13)
					{
						linea.setCodigoAveria3(codigo);
						linea.setCodigoAveria4(null);
						linea.setCodigoAveria5(null);
						linea.setCodigoAveria6(null);
						linea.setCodigoAveria7(null);
					}
					else if(requestCode == 14)
					{
						linea.setCodigoAveria4(codigo);
						linea.setCodigoAveria5(null);
						linea.setCodigoAveria6(null);
						linea.setCodigoAveria7(null);
					}
					else if(requestCode == 15)
					{
						linea.setCodigoAveria5(codigo);
						linea.setCodigoAveria6(null);
						linea.setCodigoAveria7(null);
					}
					else if(requestCode == 16)
					{
						linea.setCodigoAveria6(codigo);
						linea.setCodigoAveria7(null);
					}
					else if(requestCode == 17)
					{
						linea.setCodigoAveria7(codigo);
					}
						
				}
				break;
				
			case 9:
				// Cambio de aparato
				if (resultCode == RESULT_OK && intent != null)
				{
					String nuevoAparato = intent.getStringExtra("CodigoAparato");
					String barcode = intent.getStringExtra("BARCODE");
					// The appliance is changed only when the chosen code differs from the current
					// one.
					if (!StringUtils.isEquals(nuevoAparato, aviso.getCodigoAparato()))
						changeAparato(nuevoAparato, barcode, null);
				}
				break;
				
			case 10:
				// Asignar observaciones a una foto
				if (resultCode == RESULT_OK && intent != null)
					AsignaObservacionesFoto(	intent.getIntExtra("PARAM_RESULT_ID", -1),
												intent.getStringExtra("PARAM_RESULT_OBSERVACIONES"));
				break;
				
			case 11:
				// Código de parámetro según el nivel
				if (resultCode == RESULT_OK && intent != null)
				{
					String codParam = intent.getStringExtra("PARAM_CODIGO");
					
					// Level 0 sets the first parameter, and SigmaLift then clears the second one.
					// Any other level sets only the second parameter.
					if(intent.getIntExtra("PARAM_NIVEL", 0) == 0)
					{
						linea.setCodigoParametro(codParam);
						if(Company.isSigmaLift())
							linea.setCodigoParametro2(null);
					}
					else
						linea.setCodigoParametro2(codParam);
					
					
					loadModel();
				}
				break;
				
			case 18:
				// Resolución específica seleccionada
				if (resultCode == RESULT_OK && intent != null)
				{
					linea.setResolucion(intent.getStringExtra(ConceptosList.PARAM_DESCRIPCION));
					loadModel();
				}
				break;
				
			case 19:
				if (resultCode == RESULT_OK)
					loadContactos(true, true);
				break;
				
			case 20:
				// Concepto seleccionado
				if (resultCode == RESULT_OK)
				{
					String codigo = intent.getStringExtra(ConceptosList.PARAM_CODIGO);
					String descripcion = intent.getStringExtra(ConceptosList.PARAM_DESCRIPCION);
					linea.setCodigoConcepto(codigo);
					linea.setDescripcionConcepto(descripcion);
					loadModel();
				}
				break;
				
			case 21:
				// Selección de material en la PDA
				if (resultCode == RESULT_OK)
				{
					String[] result = StringUtils.parseEpsilonMovLink2(intent.getStringExtra("PARAM_URL_LINK"));
					if (result != null)
					{
						// The same limit is checked here for every company. The whole result
						// handler returns early after the message.
						if(!linea.isNewMaterialSobrepasaStock(result[0]))
						{
							Toast.makeText(this, "No se puede añadir mas materiales de lo permitido", Toast.LENGTH_SHORT).show();
							return;
						}
						
						// The link is split into code, description, quantity and maximum. The
						// quantity must parse as an integer, or Integer.valueOf throws.
						addArticulo(result[0],					// codigo material
									result[1],					// descripcion
									null,						// almacen
									true,						// en stock
									false,						// vandalismo
									false,						// sin cargo
									Integer.valueOf(result[2]),	// cantidad
									false, 						// provisionales
									false, 						// tormenta
									null,						// lote
									result[3]);					// maximo
						
						loadMateriales();
					}
				}
				break;
				
			case 22:
				// Recarga los recordatorios
				if (resultCode == RESULT_OK)
					loadRecordatorios();
				break;
				
			case 23:
			case 24:
			case 25:
			case 26:
				// Selección de concepto para facturar
				if (resultCode == RESULT_OK)
				{
					String codigo = intent.getStringExtra(ConceptosList.PARAM_CODIGO);
					Concepto concepto = DataContext.getConceptos().getByCodigo(codigo);
					
					// The code picks one of four invoice concept slots. Each slot takes the
					// concept's description and its labour price (getPrecioMO).
					if (codigo != null)
					{
						Factura factura = linea.getFactura();
						if (requestCode == 23)
						{
							factura.setCodCon1(codigo);
							factura.setDesCon1(concepto.getDescripcion());
							factura.setImpCon1(concepto.getPrecioMO());
						}
						else if (requestCode == 24)
						{
							factura.setCodCon2(codigo);
							factura.setDesCon2(concepto.getDescripcion());
							factura.setImpCon2(concepto.getPrecioMO());
						}
						else if (requestCode == 25)
						{
							factura.setCodCon3(codigo);
							factura.setDesCon3(concepto.getDescripcion());
							factura.setImpCon3(concepto.getPrecioMO());
						}
						else if (requestCode == 26)
						{
							factura.setCodCon4(codigo);
							factura.setDesCon4(concepto.getDescripcion());
							factura.setImpCon4(concepto.getPrecioMO());
						}
					}
					loadModel();
				}
				break;
	
			// Both scan codes share this block. The result is parsed with
			// IntentIntegrator.REQUEST_CODE instead of requestCode, so a scan returned under 49375
			// is still accepted as a ZXing result. Only 49375 records an exit time.
			case 49374:
				// Marcaje con código de barras
			case 49375:
				// Marcaje de salida
				{
					boolean esDoble = false;
					IntentResult result = IntentIntegrator.parseActivityResult(IntentIntegrator.REQUEST_CODE, resultCode, intent);
					BarcodeInfo barcode = new BarcodeInfo(result);

					// Obtiene el código del barcode
					if(barcode.isValid() && aviso.getCodigoAparato().equals(barcode.getCodigoAparato()))
					{
						if(Company.isExtinsa())
						{
							if(linea.getMarcaje() == null)
								linea.setMarcaje(new Date());
							else
								linea.setMarcaje2(new Date());
						}
						else
						{
							// Fecha de entrada
							if (linea.getMarcaje() == null)
							{
								linea.setMarcaje(new Date());
								linea.setTipoMarcaje(barcode.getSufix());
							}
							else
							{
								// No se puede fichar el mismo (si no es el mecánico ni Grup Extinsa)
								if(!isMecano && !Company.isExtinsa() && (StringUtils.isEquals(barcode.getSufix(), linea.getTipoMarcaje()) || StringUtils.isEquals(barcode.getSufix(), linea.getTipoMarcaje2())))
									esDoble = true;
							}
							
							// Fecha de salida
							if (requestCode == 49375)
							{
								if(isMecano || Company.isOmega())
								{
									linea.setMarcaje2(new Date());
									linea.setTipoMarcaje2(barcode.getSufix());
								}
								else
								{
									// No se puede fichar el mismo (si no es el mecánico ni OMEGA)
									if(!esDoble)
									{
										// Other users fill marcaje2 first, then marcaje3. Once
										// both are set, each later exit overwrites marcaje3.
										if(linea.getMarcaje2() == null)
										{
											linea.setMarcaje2(new Date());
											linea.setTipoMarcaje2(barcode.getSufix());
										}
										else
										{
											linea.setMarcaje3(new Date());
											linea.setTipoMarcaje3(barcode.getSufix());
										}
									}
									else
										Toast.makeText(this, R.string.msg_error_cb_equals_start_and_end, Toast.LENGTH_LONG).show();
								}
							}

							// Magg saves automatically once exactly two QR punches exist, so the
							// pair is stored without a manual save.
							if(Company.isMagg() && getNumFichajesQR() == 2)
								saveModel();
						}
					}
					else if(Company.isBeltran() && StringUtils.contains(barcode.getBarcode(), "http://"))
					{
						Intent intentOnline = new Intent(this, OnlineActivity.class);
						intentOnline.putExtra("PARAM_HIDE_TITLE", true);
						intentOnline.putExtra("PARAM_URL", barcode.getBarcode());
						startActivity(intentOnline);
					}
					else if(Company.isEuroascensores())
					{
						// Euroascensores compares the scanned code with the appliance's key code
						// instead of its appliance code. The scan is rejected when no appliance is
						// loaded.
						if (aparato != null && barcode.isValid() && (StringUtils.isEquals(aparato.getLlavin(), barcode.getCodigoAparato())))
						{
							// Fecha de entrada
							if (linea.getMarcaje() == null)
							{
								linea.setMarcaje(new Date());
								linea.setTipoMarcaje(barcode.getSufix());
							}
							else
							{
								// No se puede fichar el mismo (si no es el mecánico)
								if(!isMecano)   
									esDoble = StringUtils.isEquals(barcode.getSufix(), linea.getTipoMarcaje());
							}
							
							// Fecha de salida
							if (requestCode == 49375)
							{
								if(isMecano || Company.isOmega())
								{
									linea.setMarcaje2(new Date());
									linea.setTipoMarcaje2(barcode.getSufix());
								}
								else
								{
									// No se puede fichar el mismo (si no es el mecánico ni OMEGA)
									if(!esDoble)
									{
										linea.setMarcaje2(new Date());
										linea.setTipoMarcaje2(barcode.getSufix());
									}
									else
										Toast.makeText(this, R.string.msg_error_cb_equals_start_and_end, Toast.LENGTH_LONG).show();
								}
							}
						}
						else
							Toast.makeText(this, R.string.msg_error_cb_invalid, Toast.LENGTH_LONG).show();
					}
					else if((Company.isInmape() || Company.isSerkiERP() || Company.isHerco()) && barcode.isValid() && !StringUtils.isEmpty(barcode.getCodigoAparato()))
					{
						// Cambio de código de aparato
	        			changeAparato(barcode.getCodigoAparato(), barcode.getBarcode(), getString(R.string.alert_msg_aparato_no_coincide));
					}
					else
						Toast.makeText(this, R.string.msg_error_cb_invalid, Toast.LENGTH_LONG).show();
				}
				break;
				
			case 100:
				// Captura una imagen de la cámara de fotos 
				if (resultCode == RESULT_OK)
				{
					// The photo file was created before the camera was launched. If its URI was
					// lost, the capture is silently ignored.
					if (photoFileUri != null)
					{
						String fileName = requestCode == 99 ? 
											Storage.getRealPathFromURI(this,photoFileUri) : photoFileUri.getEncodedPath();
						
						Foto foto = Foto.create(linea);
						foto.setNombre(fileName);
						foto.setCodigoAparato(aviso.getCodigoAparato());
						linea.getFotos().add(foto);
						
						// Muestra las fotos
						loadFotos();
					}
				}
				else
					Toast.makeText(this, R.string.msg_error_foto, Toast.LENGTH_LONG).show();
				break;
			
			case 99:
				// Captura una imagen de la galería
				if (resultCode == RESULT_OK)
				{
					boolean photoInLocalStorage = requestCode == 99;
					
					// Para galería, además de obtener la ruta del proveedor, puede haber una serie de fotos
					if(Company.activarSeleccionMultipleFotos())
					{
						// Primero trata las fotos MÚLTIPLES
						if(intent.getClipData() != null)
						{
							ClipData multiplesFotos = intent.getClipData();
							for (int i = 0; i < multiplesFotos.getItemCount(); i++) 
							{
								ClipData.Item item = multiplesFotos.getItemAt(i);
				
								Uri content_describer = item.getUri();
								
								String f1 = Storage.getRealPathFromURI(this, content_describer);
								if(f1 != null)
									linea.getFotos().add(Foto.create(linea, f1, aviso.getCodigoAparato()));
							}
						}
						else if(intent.getData() != null)
						{
							String f2 = Storage.getRealPathFromURI(this, intent.getData());
							if(f2 != null)
								linea.getFotos().add(Foto.create(linea, f2, aviso.getCodigoAparato()));
						}
					}
					else
					{
						// In single mode, the selected URI replaces photoFileUri.
						// photoInLocalStorage is true in this case, so the path is resolved
						// through the provider.
						photoFileUri = intent.getData();
						if (photoFileUri != null)
						{
							String fileName = photoInLocalStorage ? 
												Storage.getRealPathFromURI(this,photoFileUri) : 
													photoFileUri.getEncodedPath();
							
							Foto foto = Foto.create(linea);
							foto.setNombre(fileName);
							foto.setCodigoAparato(aviso.getCodigoAparato());
							linea.getFotos().add(foto);
						}
					}
						
					// Muestra las fotos
					loadFotos();
				}
				else
					Toast.makeText(this, R.string.msg_error_foto, Toast.LENGTH_LONG).show();
				break;

			case 160719:
				// Asigna las observaciones, si la empresa es Octavio guarda las observaciones en "observaciones internas"
				if (resultCode == RESULT_OK && intent != null)
				{
					// Observations are stored only for Octavio, in the internal observations
					// field. Every other company just reloads the model.
					if(Company.isOctavio())
						linea.setObservacionesInternas(intent.getStringExtra("PARAM_OBSERVACIONES"));
					loadModel();
				}
				break;
				
			case 2000:
				// Código del operario o código de barras leído
				if(resultCode == RESULT_OK && intent != null)
				{
					// A returned barcode sets the entry punch first and overwrites the second
					// punch afterwards. Without a barcode, the operator code is stored instead.
					if (!StringUtils.isEmpty(intent.getStringExtra("PARAM_BARCODE")))
					{
						// Código de barras del parte
						if(linea.getMarcaje() == null)
						{
							linea.setMarcaje(new Date());
							linea.setTipoMarcaje(intent.getStringExtra("PARAM_BARCODE_SUFFIX"));
						}
						else
						{
							linea.setMarcaje2(new Date());
							linea.setTipoMarcaje2(intent.getStringExtra("PARAM_BARCODE_SUFFIX"));
						}
					}
					else if(Company.isAsmon() && !aviso.isServicio24Horas() && intent.getBooleanExtra("PARAM_NO_CODE_AND_TAG", false))
					{
						// Si el aviso no es 24H y no se ha devuelto código del operario se manda un *
						linea.setPassPda("*");
					}
					else
						linea.setPassPda(intent.getStringExtra("PARAM_CODE"));
					
					// This result is saved immediately, unlike most other cases, which only reload
					// the view.
					saveModel();
				}
				break;
				
			case 1000:
				if(resultCode == RESULT_OK && intent != null)
				{
					// A missing date extra gives the epoch (0 ms) instead of failing.
					Date date = new Date(intent.getLongExtra("RESULT_DATE", 0));
					aviso.setFechaAviso(date);
					loadModel();
				}
				break;
				
			// Cases 900 and 901 do not check the intent for null and do not reload the view after
			// setting the date.
			case 900:
				if(resultCode == RESULT_OK)
				{
					Date date = new Date(intent.getLongExtra("RESULT_DATE", 0));
					linea.setFechaInicio(date);
				}
				break;
				
			case 901:
				if(resultCode == RESULT_OK)
				{
					Date date = new Date(intent.getLongExtra("RESULT_DATE", 0));
					linea.setFechaFin(date);
				}
				break;
				
			case 998:
			case 999:
				if(resultCode == RESULT_OK && intent != null)
				{
					Date date = new Date(intent.getLongExtra("RESULT_DATE", 0));
					// Request 999 sets the exit date and request 998 sets the entry date.
					if(requestCode == 999)
						linea.setFechaSalida(date);
					else
						linea.setFechaEntrada(date);
					loadModel();
				}
				break;
				
			case 1001:
				if(resultCode == RESULT_OK && intent != null)
				{
					Date date = new Date(intent.getLongExtra("RESULT_DATE", 0));
					aviso.setFechaAsignacion(date);
					loadModel();
				}
				break;
				
			case 1002:
				if(resultCode == RESULT_OK && intent != null)
				{	
					String codigo = intent.getStringExtra("PARAM_CODIGO");
					String cliente = intent.getStringExtra("PARAM_DESC");
					// The search box shows the selection as "code - client", for example "C12 -
					// Name".
					ViewUtils.fillString(this, R.id.search_box_recordatorios, codigo + " - " + cliente);
				}
				break;
				
			default:
				break;
		}
	}


}
