/*
 * Keeps the signed-in user's session with a remote JSON web service and synchronizes inspection
 * work in both directions. Login works online against the service, or offline against a stored
 * password hash. Sync first uploads locally created or edited elements, sectors, stations and
 * inspections, then downloads controls, parameters and extinguisher catalogs and merges them into
 * the shared context state. Every request goes through one helper, which adds the session id and
 * turns service errors into checked exceptions. Two flags mark which request is in flight, so the
 * cancel methods only interrupt a request of the matching kind.
 */
package com.veltanix.controlesperiodicos.georgia.contexto;

import android.content.Context;
import android.util.Patterns;

import com.veltanix.controlesperiodicos.georgia.ServerOfflineException;
import com.veltanix.controlesperiodicos.georgia.modelo.Configuraciones;
import com.veltanix.controlesperiodicos.georgia.modelo.ControlPeriodico;
import com.veltanix.controlesperiodicos.georgia.modelo.Empresa;
import com.veltanix.controlesperiodicos.georgia.modelo.EstadoControlPeriodico;
import com.veltanix.controlesperiodicos.georgia.modelo.Foto;
import com.veltanix.controlesperiodicos.georgia.modelo.Sector;
import com.veltanix.controlesperiodicos.georgia.modelo.elemento.CapacidadExtintor;
import com.veltanix.controlesperiodicos.georgia.modelo.elemento.Elemento;
import com.veltanix.controlesperiodicos.georgia.modelo.elemento.EquipoExtintor;
import com.veltanix.controlesperiodicos.georgia.modelo.inspecciones.EstadoInspeccion;
import com.veltanix.controlesperiodicos.georgia.modelo.inspecciones.Inspeccion;
import com.veltanix.controlesperiodicos.georgia.modelo.inspecciones.InspeccionConElemento;
import com.veltanix.controlesperiodicos.georgia.modelo.puestos.Puesto;
import com.veltanix.controlesperiodicos.georgia.util.CryptoUtil;
import com.veltanix.controlesperiodicos.georgia.util.FileUploadService;
import com.veltanix.controlesperiodicos.georgia.util.JsonHelper;
import com.veltanix.controlesperiodicos.georgia.util.NetworkUtil;
import com.veltanix.controlesperiodicos.georgia.util.PersistirSesionAsyncTask;
import com.veltanix.controlesperiodicos.georgia.util.StorageUtil;
import com.veltanix.controlesperiodicos.georgia.util.logging.Logger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContextoProduccion extends Contexto {
	
	/**
	 * Session id stored by a successful offline login, in place of a server-issued one.
	 */
	public static final String OFFLINE_SESSION_ID = "offline";
	
	/**
	 * Name of the remote method called with the user name and password hash.
	 */
	private final String WSMETHOD_LOGIN = "login";
	/**
	 * Name of the remote method that returns controls, parameters and extinguisher data in one
	 * response.
	 */
	private final String WSMETHOD_GET_CONTROLES = "getControlesPeriodicosGeorgia";
	/**
	 * Name of the single remote method used to upload every kind of object; the JSON "_class_" key
	 * or the serialized element tells them apart.
	 */
	private final String WSMETHOD_PUBLISH = "publishObject";
	/**
	 * Base URL of the service, always with a scheme once the constructor has run.
	 */
	private String mWSUrl;
	/**
	 * Empty while logged out; set on login and reset by logout.
	 */
	private String mSessionId = "";
	
	/**
	 * Each flag is true only while a request of its kind is running, and is cleared in a finally
	 * block, so cancelarLogin and cancelarSync do nothing once that request has returned or
	 * failed.
	 */
	private boolean mIsLoggingIn = false, mIsSynching = false;
		
	private Logger logger = new Logger(getClass().getSimpleName());
	
	/**
	 * Rejects a malformed URL before storing it, so later requests can rely on a usable base
	 * address.
	 */
	public ContextoProduccion(String wsUrl) {
		if(!isValidUrl(wsUrl))
			throw new IllegalArgumentException("La url del web service no tiene un formato válido.");
		if(wsUrl.indexOf("://") == -1)
			wsUrl = "http://" + wsUrl;
		
		mWSUrl = wsUrl;
	}
	
	/**
	 * Empty string while logged out, OFFLINE_SESSION_ID after an offline login, otherwise the
	 * value the login method returned.
	 */
	public String getSessionId() {
		return mSessionId;
	}
	
	private void setSessionId(String sessionId) {
		mSessionId = sessionId;
	}
	
	/**
	 * Calling this while already logged in throws IllegalStateException, so logout must run before
	 * a second login.
	 */
	@Override
	public void login(String username, String password, Context context) throws LoginException, RequestCanceladoException {
		if(isLoggedIn())
			throw new IllegalStateException("El usuario ya se encuentra logueado.");
		
		// Si no hay internet, intentar hacer un login offline
		if(!NetworkUtil.tieneInternet(context)) {
			// The offline path compares the hash of the typed password with the hash kept by the
			// last successful online login; a user who never logged in online gets a
			// LoginException.
			String hashPassLocal = StorageUtil.cargarCredencialesDeUsuario(username);
			String currentHashPass = CryptoUtil.hashPassword(password);
			if(currentHashPass.equals(hashPassLocal)) {
				setSessionId(OFFLINE_SESSION_ID);
				mUsername = username;
				mLoggedIn = true;
				return;
			}
			
			logger.logWarning("Error al realizar el login del usuario (modo offline): Usuario o password invalido");
			throw new LoginException("Usuario o password incorrecto");
		}
		
		// The password is sent hashed, the same hash that is stored for offline login.
		Hashtable<String, Object> params = new Hashtable<String, Object>();
		params.put("usuario", username);
		params.put("password", CryptoUtil.hashPassword(password));
		
		// The flag is raised just before the request, and the finally block clears it whether the
		// request returns, fails or is cancelled.
		JSONObject response = null;
		try {
			mIsLoggingIn = true;
			response = JsonWSHelper.ejecutarRequest(mWSUrl, WSMETHOD_LOGIN, params);
		} catch (ServerOfflineException soe) {
			throw new LoginException("El server se encuentra offline", soe);
		} finally {
			mIsLoggingIn = false;
		}
		// A null response and each error branch end in LoginException, so the logged-in state is
		// set only on success.
		if(response == null)
			throw new LoginException("Error al realizar el login al servicio de publicación de datos: Respuesta nula");
		
		try {
			
			if(response.opt("error") != null) {
				JSONObject error = response.getJSONObject("error");
				// Code -4 means bad credentials; any other code is logged with its message and
				// reported as an unknown error.
				if(error.getInt("code") == -4) {
					throw new LoginException("Usuario o password incorrecto");
				} else {
					logger.logError(
							"El servicio de Login devolvió el siguiente error: " + error.get("code") + " - " + error.get("message"));
					throw new LoginException("Error desconocido");
				}
			} else {
				// Se loguió exitosamente
				setSessionId(response.getString("result"));
				// On success the session id, the user name and the stored hash are updated before
				// the logged-in flag is set, so the next offline login accepts this password.
				mUsername = username;
				// Stores the same hash that login compares against when there is no network.
				StorageUtil
						.persistirCredencialesDeUsuario(username, CryptoUtil.hashPassword(password));
				mLoggedIn = true;
			}
		} catch (JSONException e) {
			throw new LoginException("Ocurrió un error al procesar la respuesta del servicio de Login.", e);
		}
	}
	
	@Override
	public void cancelarLogin() {
		// Cancels only when a login request is running, so a sync request is never interrupted by
		// this call.
		if(mIsLoggingIn)
			JsonWSHelper.cancelarRequestEnEjecucion();
	}

	@Override
	public void cancelarSync() {
		// Cancels only when a sync or publish request is running.
		if(mIsSynching)
			JsonWSHelper.cancelarRequestEnEjecucion();
	}

	@Override
	public void logout() {
		// Clears the shared controls list in place and resets the settings to defaults, so a later
		// user starts with nothing from this one.
		mUsername = "";
		if(mControles != null)
			mControles.clear();
		setSessionId("");
		mConfiguraciones = new Configuraciones();
		mLoggedIn = false;
	}
	/**
	 * Returns the shared list itself, which sync methods add to and remove from.
	 */
	@Override
	public List<ControlPeriodico> getControlesPeriodicos() {
		if(!isLoggedIn())
			throw new IllegalStateException("El usuario no se encuentra logueado.");
		return mControles;
	}

	/**
	 * Returns false when a publish or download step fails, is cancelled or finds the server
	 * offline. Throws SinInternetException when there is no network, and lets
	 * SesionCaducadaException reach the caller so the user can log in again.
	 */
	@Override
	public boolean sincronizarDatos(Context context) throws SesionCaducadaException, SinInternetException {
		
		if(!NetworkUtil.tieneInternet(context))
			throw new SinInternetException();

		try {
			// The upload order matters: elements first, so inspections later carry server ids;
			// sectors before stations, because each station is sent with its sector's id, which
			// publishing the sector replaces with the server's key.
			try {
				// Paso 0: publicar todo lo que se pueda publicar (equipos y relevamiento)
				logger.logInformation("Publicando nuevos elementos...");
				publicarElementosNuevosyEditados();
				logger.logInformation("Publicando nuevos sectores...");
				publicarSectoresNuevosYEditados();
				logger.logInformation("Publicando nuevos puestos...");
				publicarPuestosNuevosYEditados();
				logger.logInformation("Publicando controles...");
				publicarControlesConSincronizacionPendiente(context);
			} catch (SincronizacionException se) {
				logger.logError("Error al realizar una publicacion.");
				logger.logError(se.getMessage(), se.getCause());
				logger.logWarning("Sincronizacion cancelada.");
				return false;
			} finally {
				// Starts the session-persisting task even when a publish step failed, so ids
				// already replaced and inspections already removed are kept in step with what the
				// server now has.
				new PersistirSesionAsyncTask(logger).execute();
			}

			// The download runs only after every upload step succeeded, so local changes are not
			// merged with server data while still unsent.
			try {
				// Paso 2: Bajar nuevos controles, actualizaciones, y soft-delete
				logger.logInformation("Bajando controles desde server...");
				bajarDatos();
			} catch (SincronizacionException se) {
				logger.logError("Error al bajar los controles del server.");
				logger.logError(se.getMessage(), se.getCause());
				logger.logWarning("Sincronizacion cancelada.");
				return false;
			}
			// Persists again after the download so the merged controls and catalogs are kept as
			// well.
			new PersistirSesionAsyncTask(logger).execute();
			return true;
		} catch (RequestCanceladoException e) {
			logger.logWarning(e.getMessage());
			return false;
		} catch (ServerOfflineException e) {
			logger.logWarning("No se pudieron bajar los controles desde el server debido a que el server se encuentra offline");
			return false;
		}
	}
	
	/**
	 * Parses the download into new ControlPeriodico objects and merges them with the current ones.
	 * Malformed companies, sectors, stations and inspections are skipped one by one with a
	 * warning, while a malformed top-level response becomes a SincronizacionException.
	 */
	private void bajarDatos()
			throws SesionCaducadaException, RequestCanceladoException, ServerOfflineException,
			SincronizacionException {
		if(!isLoggedIn())
			throw new IllegalStateException("El usuario no se encuentra logueado.");
		
		// The request carries both the session id and the user name.
		Hashtable<String,Object> params = new Hashtable<String,Object>();
		params.put("session_id", mSessionId);
		params.put("usuario", mUsername);
		JSONObject response = null;
		try {
			mIsSynching = true;
			response = JsonWSHelper.ejecutarRequest(this.mWSUrl, WSMETHOD_GET_CONTROLES, params);
		} finally {
			mIsSynching = false;
		}
		if(response == null)
			throw new SincronizacionException("Error al ejecutar una llamada al servicio de bajada de datos: Respuesta nula");
		
		try {
			if(response.opt("error") != null) {
				JSONObject errorJSON = response.getJSONObject("error");
				// Code -1 means the session expired or is invalid; any other error code aborts the
				// sync.
				if(errorJSON.getInt("code") == -1)
					throw new SesionCaducadaException("Sesión caducada o inválida. Deberá volver a loguearse.");
				else
					throw new SincronizacionException(String.format("El servicio de consulta devolvió el siguiente error: %s - %s", errorJSON.get("code"), errorJSON.get("message")));
			}
			
			// Parameters and extinguisher catalogs are loaded before the controls, so they are
			// refreshed even when no control survives parsing.
			JSONObject resultObj = response.getJSONObject("result");
			cargarParametrosDesdeJson(resultObj);
			cargarDatosDeExtintores(resultObj);
			
			JSONArray controlesJSON = resultObj.getJSONArray("controles");
			List<ControlPeriodico> controlesDescargados = new ArrayList<>();
			
			for(int cIndex = 0; cIndex < controlesJSON.length(); cIndex++) {
				JSONObject controlJSON = controlesJSON.getJSONObject(cIndex);

				// A control without "orden" gets Integer.MAX_VALUE, so it has the largest order of
				// all.
				int idControl = controlJSON.getInt("id"), 
						prioridad = controlJSON.optInt("orden", Integer.MAX_VALUE);
				String observaciones = controlJSON.optString("observaciones", "");
				Date fechaProgramado = JsonHelper.obtenerFechaDeJsonObject(controlJSON.getJSONObject("fechaProgramacion"));

				ControlPeriodico control = new ControlPeriodico();
				control.setId(idControl);
				control.setNumeroControl(controlJSON.getInt("nroControl"));
				control.setFechaProgramacion(fechaProgramado);
				// A missing "tipo" defaults to 1, the type that the empty-company check below
				// applies to.
				control.setTipoControl(controlJSON.optInt("tipo", 1));
				control.setOrden(prioridad);
				control.setObservaciones(observaciones);
				control.setEsPrimerVisita(controlJSON.optBoolean("esPrimerVisita", false));
				
				JSONObject sucursalJSON = controlJSON.getJSONObject("sucursal"),
						clienteJSON = controlJSON.getJSONObject("cliente");
				
				// A company that fails to parse drops its whole control, sectors and inspections
				// included.
				Empresa empresa = null;
				try {
					empresa = parsearJsonAEmpresa(clienteJSON, sucursalJSON);
				} catch (JSONException e) {
					logger.logWarning("Error al deserializar una empresa. La misma y sus inspecciones se ignorarán.", e);
					logger.logWarning("Json de cliente con problemas: " + clienteJSON.toString());
					logger.logWarning("Json de sucursal con problemas: " + sucursalJSON.toString());
					continue;
				} 

				// When "sectores" is absent, sector parsing and the empty-company check are both
				// skipped, and the control is still kept.
				JSONArray sectoresJSON = sucursalJSON.optJSONArray("sectores");
				if(sectoresJSON != null) {
					for (int sIndex = 0; sIndex < sectoresJSON.length(); sIndex++) {
						JSONObject sectorJSON = sectoresJSON.getJSONObject(sIndex);
						
						Sector sector = null;
						try {
							sector = parsearJsonASector(sectorJSON);
						} catch (JSONException e) {
							// Ignorar el sector, junto con sus inspecciones
							logger.logWarning("Error al deserializar un sector. El mismo y sus inspecciones se ignorarán.", e);
							logger.logWarning("Json con problemas: " + sectorJSON.toString());
							continue;
						}
						
						if(sector != null) {
							// This read sits outside the per-sector try, so a sector without
							// "p_puestosIFCI" makes the outer catch abort the whole download.
							JSONArray puestosJSON = sectorJSON.getJSONArray("p_puestosIFCI");
							for (int pIndex = 0; pIndex < puestosJSON.length(); pIndex++) {
								JSONObject puestoJSON = puestosJSON.getJSONObject(pIndex);
								
								Puesto puesto = null;
								try {
									puesto = Puesto.parsearJsonAPuesto(puestoJSON);
								} catch (JSONException e) {
									// Ignorar el puesto, junto a sus inspecciones
									logger.logWarning("Error al deserializar un puesto. El mismo y sus inspecciones se ignorarán.", e);
									logger.logWarning("Json con problemas: " + puestoJSON.toString());
									continue;
								}
								
								// A null station means its type is not supported; it is skipped
								// and any inspection pointing at it is dropped further down.
								if(puesto != null)
									sector.addPuesto(puesto);
								else {
									// Este puesto no es soportado por el sistema, lo ignoramos junto a sus inspecciones
									logger.logWarning("Un puesto no pudo ser parseado debido a que no es soportado por el sistema. El mismo y sus inspecciones se ignorarán.");
									logger.logWarning("Json con problemas: " + puestoJSON.toString());
								}
							}
						}
						
						// Sectors are added even when none of their stations could be parsed.
						empresa.addSector(sector);
					}

					// VALIDACION: Si la empresa no tiene sectores ni mantenimientos programados, se ignora
					if (empresa.getSectores().size() == 0 &&
							control.getTipoControl() == 1) {
						// Reached only when the company ended with no sectors and the control is
						// of type 1; such a control is left out of the download.
						logger.logWarning(String
								.format("Empresa '%s' sucursal '%s' no tiene sectores ni inspecciones. Se ignora.",
										empresa.getNombre(), empresa.getNombreSucursal()));
						continue;
					}
				}
				
				JSONArray inspeccionesJSON = controlJSON.optJSONArray("inspecciones");
				if(inspeccionesJSON != null) {
					for (int iIndex = 0; iIndex < inspeccionesJSON.length(); iIndex++) {
						JSONObject inspeccionJSON = inspeccionesJSON.getJSONObject(iIndex);
						
						Inspeccion inspeccion = null;
						try {
							// A null result means the inspection type is not supported, and it is
							// skipped without a warning.
							inspeccion = Inspeccion.parsearJsonAInspeccion(inspeccionJSON);
							if(inspeccion == null) // El tipo de inspección no está soportado por el sistema.
								continue;
						} catch (JSONException e) {
							// Ignorar la inspección
							logger.logWarning("Error al deserializar una inspección. La misma se ignorará.", e);
							logger.logWarning("Json con problemas: " + inspeccionJSON.toString());
							continue;
						}
						
							// These reads are outside the per-inspection try, so a missing
							// "id_Sector" or "idPuesto" aborts the whole download through the
							// outer catch.
							int idSector = inspeccionJSON.getInt("id_Sector");
							int idPuesto = inspeccionJSON.getInt("idPuesto");
							// An inspection is kept only when both its sector and its station are
							// found in this company; it is then linked to the station and stored
							// in the sector.
							Sector sector = empresa.buscarSector(idSector);
							
							if(sector != null) {
								Puesto puesto = sector.buscarPuesto(idPuesto);
								if(puesto != null) {
									inspeccion.setPuesto(puesto);
									sector.addInspeccion(inspeccion);
								} else
									logger.logWarning(String.format("No se encuentra el puesto con id %d asociado a la inspeccion con id %d. La misma se ignorará.", idPuesto, inspeccion.getId()));
							} else 
								logger.logWarning(String.format("No se encuentra el sector con id %d asociado a la inspeccion con id %d. La misma se ignorará.", idSector, inspeccion.getId()));
					}
				}

				// The company is set only after its sectors and inspections are complete.
				control.setEmpresa(empresa);
				// Ya completamos datos del control periodico
				controlesDescargados.add(control);
			} // END for(int cIndex = 0; ....
			
			// An empty download only logs a warning; the merge below still runs with the empty
			// list.
			if(controlesDescargados.size() == 0)
				logger.logWarning("WARNING: NO SE SINCRONIZÓ NINGUN CONTROL");
			
			// Mergear los controles descargados con lo que ya tenemos
			mergeControlesCon(controlesDescargados);
		} catch (JSONException e) {
			// The whole response is logged so the malformed key can be found, then the failure is
			// reported as a sync error.
			logger.logError("Error al procesar la respuesta del servicio de consulta de controles.", e);
			logger.logError("Json con problemas: " + response.toString());
			throw new SincronizacionException("Ocurrió un error al procesar la respuesta del servicio de consulta.", e);
		}
		logger.logInformation("Controles procesados!");
		// The last-sync date is updated only when the whole download and merge succeeded.
		mFechaUltimaSincronizacion = new Date();
	}

	/**
	 * Rebuilds the extinguisher catalogs and the element finder from the download. The
	 * "tiposEquipo", "marcasEquipo", "capacidades" and "equipos" arrays are required, but bad
	 * entries inside them are skipped by the parse methods, and an empty result only logs a
	 * warning.
	 */
	void cargarDatosDeExtintores(JSONObject jsonControles) throws JSONException {
		// Los tipos de extintores
		ArrayList<TipoElemento> tipos = parsearTiposDeExtintores(jsonControles.getJSONArray("tiposEquipo"));
		if(tipos.size() == 0)
			logger.logWarning("WARNING: NO SE SINCRONIZÓ NINGUN TIPO DE EXTINTOR");

		// Las marcas de extintores
		ArrayList<MarcaElemento> marcas = parsearMarcasDeElementos(jsonControles.getJSONArray("marcasEquipo"));
		if (marcas.size() == 0)
			logger.logWarning("WARNING: NO SE SINCRONIZÓ NINGUNA MARCA DE EXTINTOR");

		// Las capacidades de extintores
		ArrayList<CapacidadExtintor> capacidades = parsearCapacidades(jsonControles.getJSONArray("capacidades"));
		if (capacidades.size() == 0)
			logger.logWarning("WARNING: NO SE SINCRONIZÓ NINGUNA CAPACIDAD DE EXTINTOR");

		// The catalog object is replaced as a whole, never merged with the previous one.
		InfoExtintor infoExtintores = new InfoExtintor();
		infoExtintores.setTiposDisponibles(tipos);
		infoExtintores.setMarcasDisponibles(marcas);
		infoExtintores.setCapacidadesDisponibles(capacidades);
		setInfoExtintores(infoExtintores);

		// Por último, los equipos
		Hashtable<Integer, Hashtable<Integer, ArrayList<Elemento>>> elementosNuevosEditados = parsearEquiposExtintores(jsonControles.getJSONArray("equipos"));
		if (elementosNuevosEditados.size() == 0)
			logger.logWarning("WARNING: NO SE SINCRONIZÓ NINGUN EQUIPO EXTINTOR");

		// Agregar el buscador de elementos nuevos y editados, y agregar esos equipos
		Hashtable<Integer, Hashtable<Integer, ArrayList<Elemento>>> elementosNuevosLocales = getBusquedaExtintores().getElementosNuevos();
		Hashtable<Integer, Hashtable<Integer, ArrayList<Elemento>>> elementosEditadosLocales = getBusquedaExtintores().getElementosEditados();
		setBusquedaExtintores(new BusquedaElemento(elementosNuevosEditados, elementosNuevosLocales, elementosEditadosLocales));
	}

	/**
	 * "fotosObligatorias" and "manguerasFijas" are required and throw when missing; the other two
	 * flags default to false.
	 */
	private void cargarParametrosDesdeJson(JSONObject respuesta) throws JSONException {
		JSONObject parametros = respuesta.getJSONObject("parametros");
		// A fresh object is built each time, so a setting absent from this response does not keep
		// its previous value.
		mConfiguraciones = new Configuraciones();
		mConfiguraciones.setFotosEnPuestosObligatorias(parametros.getBoolean("fotosObligatorias"));
		mConfiguraciones.setVerificarQueManguerasEstenEnPuestos(parametros.getBoolean("manguerasFijas"));
		mConfiguraciones.setUsarCodigoDeBarrasEnPuestos(parametros.optBoolean("usarCodigoDeBarrasEnPuestos", false));
		mConfiguraciones.setCargaDePesoEquiposCO2Obligatoria(parametros.optBoolean("cargaDePesoEquiposCO2Obligatoria", false));
	}
	
	/**
	 * Goes company by company. First it publishes elements referenced by inspections, so each
	 * inspection gets the server id, then any new or edited extinguisher equipment still left in
	 * the finder.
	 */
	private void publicarElementosNuevosyEditados()
			throws SesionCaducadaException, RequestCanceladoException, ServerOfflineException,
			SincronizacionException {
		// Buscar todos los elementos que se crearon o editaron durante las inspecciones nuevas y editadas
		for(ControlPeriodico c : mControles) {
			Empresa empresa = c.getEmpresa();
			for(Sector sector : empresa.getSectores()) {
				for(Inspeccion i : sector.getInspecciones()) {
					// The null check also skips inspection types with no element.
					if(i == null || !(i instanceof InspeccionConElemento))
						continue;

					InspeccionConElemento iconElemento = (InspeccionConElemento) i;
					// Nothing is published when the station had no element and it was reported
					// absent, or when the element was obstructed.
					if((iconElemento.getIdElementoInspeccionado() == Elemento.ID_SIN_ELEMENTO && iconElemento.getElementoAusente()) || iconElemento.getElementoObstruido())
						continue;
					
					// New elements carry ids below Elemento.ID_SIN_ELEMENTO until the server
					// assigns one.
					boolean esNuevo = iconElemento.getIdElementoInspeccionado() < Elemento.ID_SIN_ELEMENTO;
					BusquedaElemento buscador = getBusquedaElemento(iconElemento.getPuesto().getTipoPuesto());
					Elemento elemento;
					if(esNuevo) {
						// A new element missing from the finder is logged as an error and skipped,
						// while an existing id with no modified copy is skipped silently because
						// there is nothing to send.
						elemento = buscador.buscarElementoNuevo(empresa.getId(), empresa.getIdSucursal(), iconElemento.getIdElementoInspeccionado());
						if(elemento == null) {
							logger.logError(String.format(Locale.getDefault(), "Error al publicar un elemento nuevo. No se encuentra el mismo. Id: %d, IdInspeccion: %d", 
									iconElemento.getIdElementoInspeccionado(), iconElemento.getId()));
							continue;
						}
					} else {
						elemento = buscador.buscarElementoModificado(empresa.getId(), empresa.getIdSucursal(), iconElemento.getIdElementoInspeccionado());
						if(elemento == null)
							continue;
					}
					
					// Passing the inspection makes publishElement store the server id in it, which
					// the inspection publish step relies on later.
					publicarElemento(elemento, empresa, buscador, iconElemento, sector.getId());
				}
			} // END for(Sector sector : empresa.getSectores() ...
			
			// Publicar equipos de extintores nuevos y editados
			// Copiar la lista por las dudas, para que no me tire ConcurrentException
			ArrayList<Elemento> nuevosElementos = getBusquedaExtintores().getElementosNuevosDe(empresa.getId(), empresa.getIdSucursal());
			if(nuevosElementos != null) {
				for(Elemento nuevoElemento : new ArrayList<>(nuevosElementos))
					publicarElemento(nuevoElemento, empresa, getBusquedaExtintores());
			}

			ArrayList<Elemento> elementosEditados = getBusquedaExtintores().getElementosEditadosDe(empresa.getId(), empresa.getIdSucursal());
			if (elementosEditados != null) {
				for (Elemento equipo : new ArrayList<>(elementosEditados))
					publicarElemento(equipo, empresa, getBusquedaExtintores());
			}
		} // END for(ControlPeriodico c : ....
	}
	
	/**
	 * Publishes an element without station or sector ids, for equipment not tied to an inspection.
	 */
	private void publicarElemento(Elemento elemento, Empresa empresa, BusquedaElemento buscador) 
			throws SincronizacionException, ServerOfflineException, RequestCanceladoException, SesionCaducadaException {
		publicarElemento(elemento, empresa, buscador, null, -1);
	}
	
	/**
	 * Sends one element and, on success, moves it out of the finder's new or modified list and
	 * back into its main list. A non-zero "codError" aborts the sync.
	 */
	private void publicarElemento(Elemento elemento, Empresa empresa, BusquedaElemento buscador, InspeccionConElemento iconElemento, int idSector) 
			throws SincronizacionException, ServerOfflineException, RequestCanceladoException, SesionCaducadaException {
		// Decides before publishing, because the id is replaced afterwards.
		boolean esNuevo = elemento.getId() < Elemento.ID_SIN_ELEMENTO;
		JSONObject elementoJSON;
		try {
			elementoJSON = elemento.serializarAJson(false);
			elementoJSON.put("idSucursal", empresa.getIdSucursal());
			elementoJSON.put("idCliente", empresa.getId());
			// Both "idCliente" and "cod_Cli" carry the company id.
			elementoJSON.put("cod_Cli", empresa.getId());
			
			// Station and sector ids are added only when an inspection is given; the one-element
			// overload passes null and -1.
			if(iconElemento != null) {
				elementoJSON.put("idPuesto", iconElemento.getPuesto().getId());
				elementoJSON.put("idSector", idSector);
			}
		} catch (JSONException e) {
			String mensaje = String.format(Locale.getDefault(), "Error al serializar los datos del elemento nro '%s'.", 
					elemento.getNroElemento());
			throw new SincronizacionException(mensaje, e);
		}
		
		JSONObject respuesta = publicarJsonAWebService(elementoJSON);
		// A missing "codError" reads as 0 and counts as success.
		int errorCode = respuesta.optInt("codError");
		if(errorCode != 0) {
			String mensaje = String.format(Locale.getDefault(), 
					"El servicio de publicación de datos devolvió el siguiente error: %d:'%s'", errorCode, respuesta.optString("msjeError"));
			throw new SincronizacionException(mensaje);
		}
		
		// For a new element, the entry is removed from the new list with the old temporary id
		// before setId, because after the change the finder could no longer find it. In both cases
		// the element is then added again to the finder's main list under the company and branch.
		if(esNuevo) {
			buscador.quitarNuevoElementoDe(empresa.getId(), empresa.getIdSucursal(), elemento.getId());
			String elementoId = respuesta.optString("primarykey");
			// The server key's first and last characters are dropped and the rest parsed as an
			// int; a four-character key whose middle two characters are 42 gives id 42.
			int nuevoIdElemento = Integer.parseInt(elementoId.substring(1, elementoId.length() - 1));
			elemento.setId(nuevoIdElemento);
			if(iconElemento != null)
				iconElemento.setIdElementoInspeccionado(nuevoIdElemento);
		} else
			buscador.quitarElementoModificadoDe(empresa.getId(), empresa.getIdSucursal(), elemento.getId());
		// Por las dudas, se vuelve a agregar al buscador.
		buscador.agregarElementoA(empresa.getId(), empresa.getIdSucursal(), elemento);
	}
	
	/**
	 * Sends sectors that are new (id 0 or below) or marked edited; any failure aborts the sync.
	 */
	private void publicarSectoresNuevosYEditados() 
			throws SesionCaducadaException, RequestCanceladoException, ServerOfflineException, 
			SincronizacionException {
		for(ControlPeriodico c : mControles) {
			for(Sector s : c.getEmpresa().getSectores()) {
				// An already-known sector that was not edited needs no upload.
				if(s.getId() > 0 && !s.getFueEditado())
					continue;
				
				JSONObject sectorJSON = new JSONObject();
				try {
					sectorJSON.put("_class_", "Sector");
					// New sectors are sent without "idSector", so the server creates them and
					// returns a key.
					if(s.getId() > 0)
						sectorJSON.put("idSector", s.getId());
					sectorJSON.put("nombre", s.getNombre());
					sectorJSON.put("numero", s.getNumero());
					sectorJSON.put("cod_Cliente", c.getEmpresa().getId());
					sectorJSON.put("idSucursal", c.getEmpresa().getIdSucursal());
				} catch(JSONException e) {
					String mensaje = String.format("Error al serializar los datos del sector '%s'.", s.getNumero());
					throw new SincronizacionException(mensaje, e);
				}
				
				JSONObject respuesta = publicarJsonAWebService(sectorJSON);
				
				int errorCode = respuesta.optInt("codError");
				if(errorCode != 0) {
					String mensaje = String.format(Locale.getDefault(), 
							"El servicio de publicación de datos devolvió el siguiente error: %d:'%s'", errorCode, respuesta.optString("msjeError"));
					throw new SincronizacionException(mensaje);
				}
				// The returned key replaces the local id and clears the edited flag, so the sector
				// is not sent again on the next sync.
				String nuevoIdSector = respuesta.optString("primarykey");
				s.setId(Integer.parseInt(nuevoIdSector.substring(1, nuevoIdSector.length() - 1)));
				s.setFueEditado(false);
			}
		}
	}
	
	/**
	 * Sends stations that were created, edited or disabled, each with its sector id as already
	 * updated by the sector step.
	 */
	private void publicarPuestosNuevosYEditados() 
			throws SesionCaducadaException, RequestCanceladoException, ServerOfflineException, 
			SincronizacionException {
		for(ControlPeriodico c : mControles) {
			for(Sector s : c.getEmpresa().getSectores()) {
				for(Puesto p : s.getPuestos()) {
					// A disabled station is sent even when it was neither created nor edited.
					if(!p.getFueCreado() && !p.getFueEditado() && p.getHabilitado())
						continue;
					
					JSONObject puestoJSON;
					try {
						puestoJSON = p.serializarAJson();
						// The sector id here is the server one, because sectors are published
						// first.
						puestoJSON.put("idSector", s.getId());
					} catch (JSONException e) {
						String mensaje = String.format(Locale.getDefault(), "Error al serializar los datos del puesto '%s' (sector: '%s').", 
								p.getNumero(), s.getNumero());
						throw new SincronizacionException(mensaje, e);
					}
					
					JSONObject respuesta = publicarJsonAWebService(puestoJSON);
					
					int errorCode = respuesta.optInt("codError");
					if(errorCode != 0) {
						String mensaje = String.format(Locale.getDefault(), 
								"El servicio de publicación de datos devolvió el siguiente error: %d:'%s'", errorCode, respuesta.optString("msjeError"));
						throw new SincronizacionException(mensaje);
					}
					String nuevoIdPuesto = respuesta.optString("primarykey");
					// The returned key replaces the station id in the same way as for sectors.
					p.setId(Integer.parseInt(nuevoIdPuesto.substring(1, nuevoIdPuesto.length() - 1)));
					p.setFueEditado(false);
				}
			}
		}
	}

	
	/**
	 * Publishes every control not yet in the PROGRAMADA state: its observations first, then its
	 * inspections. A control is marked PROGRAMADA only when every inspection went out. The upload
	 * service is started after the loop.
	 */
	private void publicarControlesConSincronizacionPendiente(Context context)
			throws SesionCaducadaException, RequestCanceladoException, ServerOfflineException,
			SincronizacionException {
		// Copiando la lista de controles para poder manipular la original:
		ArrayList<ControlPeriodico> controles = new ArrayList<>(mControles);

		// Loops over a copy because publishing inspections can remove a control from mControles.
		for(ControlPeriodico control : controles) {
			// PROGRAMADA marks a control already fully synchronized, so it is not resent.
			if(control.getEstadoControl() == EstadoControlPeriodico.PROGRAMADA)
				continue; // Control que ya fue sincronizado, lo ignoramos.
			
			// Publicar las observaciones del control
			if(control.getObservaciones() != null && control.getObservaciones().length() > 0) {
				// The observations are sent only when present and not empty.
				JSONObject request = new JSONObject();
				try {
					request.put("_class_", "ControlPeriodicoIFCI");
					request.put("id", control.getId());
					request.put("observaciones", control.getObservaciones());
				} catch (JSONException e) {
					// En caso de error, no publicar datos del control pero publicar inspecciones y mantenimientos
					request = null;
					String mensaje = String.format(Locale.getDefault(), 
							"Error al serializar los datos del control '%s'. No se publican sus datos, pero si sus inspecciones y mantenimientos.", 
							control.getNumeroControl());
					logger.logError(mensaje, e);
				}
				
				// A null request means serialization failed; the observations are skipped but the
				// inspections are still published.
				if(request != null) {
					JSONObject respuesta = null;
					// Session, cancel and offline errors still abort the whole sync; any other
					// failure, SincronizacionException included, only leaves this control pending
					// and moves on.
					try {
						respuesta = publicarJsonAWebService(request);
					} catch (SesionCaducadaException | RequestCanceladoException | ServerOfflineException e) {
						throw e;
					} catch (Exception doNothing) {
						// Si no se pudieron publicar las observaciones, el control queda pendiente.
						continue;
					}
					
					// Here a missing "codError" defaults to -1 and counts as failure, unlike in
					// the element publish.
					int codigoError = respuesta.optInt("codError", -1);
					if(codigoError != 0) {
						String mensaje = String.format(Locale.getDefault(), 
								"El servicio de publicación de datos devolvió el siguiente error: %d:'%s'", codigoError, respuesta.optString("msjeError"));
						logger.logError(mensaje);
						continue; // El control queda pendiente de sincronizar
					}
				}
			}
			
			// Publicar mantenimientos e inspecciones
			boolean publicoTodosLosMantenimientosOk = publicarInspeccionesYMantenimientosDeControlPeriodico(control);
			
			// A control with any unpublished inspection stays pending and is tried again on the
			// next sync.
			if(!publicoTodosLosMantenimientosOk)
				continue;
			
			// Ya pudo publicar todas las inspecciones y mantenimientos del control, 
			// se marca como sincronizado.
			control.setEstadoControl(EstadoControlPeriodico.PROGRAMADA);
		}
		
		// Reached only when no exception stopped the loop, after the photos of published
		// inspections were copied for upload.
		FileUploadService.startService(context);
	}
	
	/**
	 * Devuelve verdadero si se publicaron todos los mantenimientos correctamente.
	 * Luego del primer sector con errores no se publican los sectores restantes.
	 */
	private boolean publicarInspeccionesYMantenimientosDeControlPeriodico(ControlPeriodico controlPeriodico)
			throws SesionCaducadaException, RequestCanceladoException, ServerOfflineException,
			SincronizacionException {
		// Through the short-circuit, once a sector fails, the remaining sectors are not published,
		// but the loop still drops any sector left with no inspections. For example, if sector 1
		// fails, sector 2's inspections stay in memory, while an already empty sector 3 is
		// removed.
		boolean publicoTodosLosSectoresOk = true;
		// Copia de la lista para evitar la excepción concurrent modification
		Collection<Sector> sectores = new ArrayList<>(controlPeriodico.getEmpresa().getSectores());
		// Iterates a copy because removeSector changes the company's list.
		for(Sector s : sectores) {
			publicoTodosLosSectoresOk = publicoTodosLosSectoresOk && publicarInspeccionesDeSector(s, controlPeriodico);
			if(s.getInspecciones().size() == 0)
				controlPeriodico.getEmpresa().removeSector(s);
		}		
		// A control whose company has no sectors left is dropped from the shared list, though the
		// caller may still mark it PROGRAMADA.
		if(controlPeriodico.getEmpresa().getSectores().size() == 0)
			mControles.remove(controlPeriodico);
		return publicoTodosLosSectoresOk;
	}
	
	/**
	 * Publishes the sector's inspections in order and stops publishing after the first one that
	 * reports false.
	 */
	private boolean publicarInspeccionesDeSector(Sector sector, ControlPeriodico controlPeriodico)
			throws SesionCaducadaException, RequestCanceladoException, ServerOfflineException,
			SincronizacionException {
		// Copiar la lista para evitar excepciones concurrent modification
		Collection<Inspeccion> inspecciones = new ArrayList<>(sector.getInspecciones());
		// Iterates a copy because each published inspection is removed from the sector.
		boolean todoOK = true;
		for(Inspeccion i : inspecciones) {
			// Inspections not done are kept, which also keeps their sector from being removed.
			if(i.getEstado() == EstadoInspeccion.ESTADO_NO_REALIZADA)
				continue;
			todoOK = todoOK && publicarInspeccion(i, sector, controlPeriodico);
		}
		return todoOK;
	}
	
	/**
	 * Returns false only when serialization gives null; a server error code throws and aborts the
	 * sync. On success it removes the inspection from the sector and cleans the finder.
	 */
	private boolean publicarInspeccion(Inspeccion inspeccion, Sector sector, ControlPeriodico controlPeriodico)
			throws SesionCaducadaException, RequestCanceladoException, ServerOfflineException,
			SincronizacionException {
		// Serialization embeds the element data, so the finder must still hold the new or modified
		// element at this point.
		JSONObject inspeccionJSON = serializarInspeccionCompletaAJsonObject(controlPeriodico, sector, inspeccion);
		if(inspeccionJSON == null)
			return false;
		
		JSONObject respuesta = publicarJsonAWebService(inspeccionJSON);
		
		// A missing "codError" defaults to -1 and counts as failure.
		int errorCode = respuesta.optInt("codError", -1);
		if(errorCode != 0) {
			String mensaje = String.format(Locale.getDefault(), 
					"El servicio de publicación de datos devolvió el siguiente error: %d:'%s'", errorCode, respuesta.optString("msjeError"));
			throw new SincronizacionException(mensaje);
		}
			
		// Si la inspeccion tenía fotos, ellas se copian a la carpeta upload
		if(inspeccion.getFotos().size() > 0) {
			// A photo copy failure is only logged, so the inspection still counts as published.
			try {
				StorageUtil.copiarFotosACarpetaDeUpload(inspeccion);
			} catch (Exception e) {
				String mensaje = String.format("Error al copiar las fotos del puesto '%s' a la carpeta upload.", inspeccion.getPuesto().getNumero());
				logger.logError(mensaje, e);
			}
		}
		
		// Una vez que la inspección se publicó correctamente, podemos borrarla de memoria.
		sector.removeInspeccion(inspeccion);
		
		// Para el caso que se creó o editó en campo, quitarlo de los elementos nuevos o modificados del buscador.
		// Procesamos de esta forma, publicando inmediatamente, porque sino habría que buscar todos los
		// elementos nuevos y ver si se subían o no, y publicar los mismos por separado.
		// Esto también tiene sentido desde el punto de vista que borramos la inspección de memoria,
		// y dentro de la inspección se guarda todo el elemento con la información actualizada.
		if(inspeccion instanceof InspeccionConElemento) {
			// The cleanup uses the inspection's element id: below the sentinel it is removed from
			// the new list, otherwise from the modified list.
			InspeccionConElemento iconElemento = (InspeccionConElemento) inspeccion;
			Contexto.BusquedaElemento buscador = getBusquedaElemento(iconElemento.getPuesto().getTipoPuesto());
			// After the element publish step has given it a server id, the id is no longer below
			// the sentinel, so the modified-list branch runs.
			if(iconElemento.getIdElementoInspeccionado() < Elemento.ID_SIN_ELEMENTO) {
				// Nuevo
				buscador.quitarNuevoElementoDe(controlPeriodico.getEmpresa().getId(), controlPeriodico.getEmpresa().getIdSucursal(), iconElemento.getIdElementoInspeccionado());
			} else {
				// Modificado
				buscador.quitarElementoModificadoDe(controlPeriodico.getEmpresa().getId(), controlPeriodico.getEmpresa().getIdSucursal(), iconElemento.getIdElementoInspeccionado());				
			}
		}
		
		return true;
	}
	
	/**
	 * Any exception while building the JSON, not only JSONException, is wrapped in
	 * SincronizacionException and aborts the sync.
	 */
	private JSONObject serializarInspeccionCompletaAJsonObject(ControlPeriodico controlPeriodico, Sector sector, Inspeccion inspeccion)
			throws SincronizacionException {
		JSONObject inspeccionJSON = null;
		try {
			// The control id is added so the server can link the inspection to its control.
			inspeccionJSON = inspeccion.serializarInspeccionAJson();
			inspeccionJSON.put("idControlPeriodico", controlPeriodico.getId());

			// Only inspections with an element get an embedded element object.
			if(inspeccion instanceof InspeccionConElemento) {
				InspeccionConElemento iconElemento = (InspeccionConElemento) inspeccion;
				serializarElementoDeInspeccion(controlPeriodico, sector, iconElemento, inspeccionJSON);
			}
			
			// Si tiene fotos, ponerlas igualmente como JSONArray
			if(inspeccion.getFotos().size() > 0) {
				// Photos are sent with an empty path, as the existing comment explains.
				JSONArray fotos = new JSONArray();
				for(Foto f : inspeccion.getFotos()) {
					// No seteo el path, porque el dia que se descarguen los datos va a ser el path de su telefono, no el del nuestro
					fotos.put(JsonHelper.convertirFotoAJsonObject(f, ""));
				}
				inspeccionJSON.put("fotos", fotos);
			}
		} catch (Exception e) {
			// The message names the inspection id and type so the failing item can be found in the
			// log.
			String mensaje = String.format(Locale.getDefault(), 
					"Error al serializar los datos de la inspeccion %d del tipo '%s' para publicarlos", inspeccion.getId(), inspeccion.getNombreTipoInspeccion());
			throw new SincronizacionException(mensaje, e);
		}
		return inspeccionJSON;
	}
	
	/**
	 * Adds the element to the inspection JSON under "equipo" for extinguisher stations. Its data
	 * comes from the finder's new list, then its modified list, then its main list.
	 */
	private void serializarElementoDeInspeccion(ControlPeriodico controlPeriodico, 
			Sector sector, 
			InspeccionConElemento inspeccion,
			JSONObject inspeccionJson) throws JSONException {
		// The finder is chosen by the station type.
		Contexto.BusquedaElemento buscador = getBusquedaElemento(inspeccion.getPuesto().getTipoPuesto());
		JSONObject elemento = null;
		// Si es nuevo (tiene id negativo), buscar el elemento entre la lista de nuevos para obtener los datos
		// y para verificar que se haya "creado" en campo
		if(inspeccion.getIdElementoInspeccionado() < Elemento.ID_SIN_ELEMENTO) {
			// A new element found here gets sector, station, branch and client ids, the same keys
			// the standalone element publish adds.
			Elemento elementoNuevo = buscador.buscarElementoNuevo(controlPeriodico.getEmpresa().getId(), controlPeriodico.getEmpresa().getIdSucursal(), inspeccion.getIdElementoInspeccionado());
			if(elementoNuevo != null) {
				elemento = elementoNuevo.serializarAJson(false);
				elemento.put("idSector", sector.getId());
				elemento.put("idPuesto", inspeccion.getPuesto().getId());
				elemento.put("idSucursal", controlPeriodico.getEmpresa().getIdSucursal());
				elemento.put("cod_Cli", controlPeriodico.getEmpresa().getId());
			} else {
				// A new id with no matching element is treated as an absent element: the
				// inspection is reset to the sentinel with absent true and obstructed and expired
				// false.
				logger.logWarning(String.format(Locale.getDefault(), 
						"El puesto %s tiene un elemento nuevo (id %d) pero elementosNuevosDeSucursal no tiene elementos. SE ASUME ELEMENTO AUSENTE.", 
						inspeccion.getPuesto().getNumero(), inspeccion.getIdElementoInspeccionado()));
				inspeccion.setIdElementoInspeccionado(Elemento.ID_SIN_ELEMENTO);
				inspeccion.setElementoAusente(true);
				inspeccion.setElementoObstruido(false);
				inspeccion.setElementoVencido(false);
			}
		} else if(inspeccion.getIdElementoInspeccionado() != Elemento.ID_SIN_ELEMENTO){
			// Antes de agregar editados, revisar si no tiene un elemento modificado para ese mismo id.
			Elemento modificado = buscador.buscarElementoModificado(controlPeriodico.getEmpresa().getId(), controlPeriodico.getEmpresa().getIdSucursal(), inspeccion.getIdElementoInspeccionado());
			// A modified copy is preferred over the element held in the main list.
			if(modificado != null)
				elemento = modificado.serializarAJson(false);
			else {
				// Si no fue modificado, se serializa el elemento existente.
				// One the device no longer lists is left to the server, which knows it by the id.
				Elemento editado = buscador.buscarElemento(controlPeriodico.getEmpresa().getId(), controlPeriodico.getEmpresa().getIdSucursal(), inspeccion.getIdElementoInspeccionado());
				// The main-list copy is serialized with true, the modified copy with false; a
				// missing element adds nothing.
				if(editado != null)
					elemento = editado.serializarAJson(true);
			}
		}
		
		// Only the "Extintor" station type adds the element; any other type leaves the JSON
		// without one.
		if(elemento != null) {
			switch (inspeccion.getPuesto().getTipoPuesto()) {
				case "Extintor":
					inspeccionJson.put("equipo", elemento);
					break;
			}
		}
	}

	/**
	 * Null entries and entries missing "id" or "marca" are skipped with an error log, so the
	 * result may be shorter than the array.
	 */
	private ArrayList<MarcaElemento> parsearMarcasDeElementos(JSONArray array) {
		ArrayList<MarcaElemento> lista = new ArrayList<>();
		// Marcas
		MarcaElemento elemento;
		for (int i = 0; i < array.length(); i++) {
			if (!array.isNull(i)) {
				try {
					JSONObject jsonElemento = array.getJSONObject(i);
					int id = jsonElemento.getInt("id");
					String marca = jsonElemento.getString("marca");
					elemento = new MarcaElemento(id, marca);
					lista.add(elemento);
				} catch (JSONException ex) {
					logger.logError("Error al parsear la marca de un elemento. Se ignora la misma." , ex);
				}
			}
		}
		return lista;
	}

	/**
	 * Entries missing "id" are skipped; a missing or empty "abreviatura" becomes "(sin nombre)".
	 */
	private ArrayList<TipoElemento> parsearTiposDeExtintores(JSONArray array) {
		ArrayList<TipoElemento> lista = new ArrayList<>();
		// Tipos
		TipoElemento elemento;
		for (int i = 0; i < array.length(); i++) {
			if (!array.isNull(i)) {
				try {
					JSONObject jsonElemento = array.getJSONObject(i);
					int id = jsonElemento.getInt("id");
					// optString returns the given default when the key is absent, so both cases
					// reach the empty-length check.
					String tipo = jsonElemento.optString("abreviatura", "");
					if (tipo.length() == 0) {
						tipo = "(sin nombre)";
					}
					elemento = new TipoElemento(id, tipo);
					lista.add(elemento);
				} catch (JSONException ex) {
					logger.logError("Error al parsear el tipo de un elemento. Se ignora es mismo.", ex);
				}
			}
		}
		return lista;
	}

	/**
	 * Entries missing "id" or a numeric "capacidad" are skipped with an error log.
	 */
	private ArrayList<CapacidadExtintor> parsearCapacidades(JSONArray array) {
		ArrayList<CapacidadExtintor> lista = new ArrayList<>();
		CapacidadExtintor elemento;
		for (int i = 0; i < array.length(); i++) {
			if (!array.isNull(i)) {
				try {
					JSONObject jsonElemento = array.getJSONObject(i);
					int id = jsonElemento.getInt("id");
					double capacidad = jsonElemento.getDouble("capacidad");
					elemento = new CapacidadExtintor(id, capacidad);
					lista.add(elemento);
				} catch (JSONException ex) {
					logger.logError("Error al parsear una capacidad de extintor. Se ignora la misma.", ex);
				}
			}
		}
		return lista;
	}

	/**
	 * Groups the parsed equipment by client id and then by branch id; an entry that fails at any
	 * step is skipped.
	 */
	private Hashtable<Integer, Hashtable<Integer, ArrayList<Elemento>>> parsearEquiposExtintores(
			JSONArray array) {
		Hashtable<Integer, Hashtable<Integer, ArrayList<Elemento>>> equiposPorCliente = new Hashtable<>();
		EquipoExtintor equipo;
		for (int i = 0; i < array.length(); i++) {
			if (!array.isNull(i)) {
				JSONObject jsonEquipo = null;
				try {
					jsonEquipo = array.getJSONObject(i);
					equipo = EquipoExtintor.parsearJSONAEquipoExtintor(jsonEquipo);
					// The client and branch keys are read after the element is parsed, so an
					// element without them is dropped with the rest of the entry.
					int codCli = jsonEquipo.getInt("cod_Cli");
					int idSucursal = jsonEquipo.getInt("idSucursal");
					// SE AGRUPA LOS EQUIPOS POR CLIENTE Y SUCURSAL AL QUE PERTENECEN
					Hashtable<Integer, ArrayList<Elemento>> equiposPorSucursal = equiposPorCliente.get(codCli);
					// Each nested map and list is created the first time its key appears; for
					// example, two units of client 7, branch 3 end up in one list under 7 then 3.
					if (equiposPorSucursal == null) {
						equiposPorSucursal = new Hashtable<>();
						equiposPorCliente.put(codCli, equiposPorSucursal);
					}

					ArrayList<Elemento> elementos = equiposPorSucursal.get(idSucursal);
					if (elementos == null) {
						elementos = new ArrayList<>();
						equiposPorSucursal.put(idSucursal, elementos);
					}
					elementos.add(equipo);
				} catch (JSONException ex) {
					// The log uses "elemento_id", or -1 when it is absent or the entry itself
					// could not be read.
					int elementoId = jsonEquipo != null ? jsonEquipo.optInt("elemento_id", -1) : -1;
					logger.logWarning("Error al parsear el equipo " + elementoId +". Se ignora el mismo.", ex);
					if (jsonEquipo != null) {
						logger.logWarning("Json con problemas:" + jsonEquipo.toString());
					}
				}
			}
		}
		return equiposPorCliente;
	}
	
	/**
	 * Combines the client and branch objects into one Empresa; a missing required key throws
	 * JSONException, which drops the whole control.
	 */
	private Empresa parsearJsonAEmpresa(JSONObject clienteJSON, JSONObject sucursalJSON) throws JSONException {
		int idSucursal = sucursalJSON.getInt("idSucursal");
		String nombreSucursal = sucursalJSON.getString("nombre"), 
				direccionSucursal = JsonHelper.obtenerDireccionDeJsonObject(sucursalJSON.getString("direccion"), sucursalJSON.getJSONObject("localidad"));
		
		int idCliente = clienteJSON.getInt("id");
		String nombreCliente = clienteJSON.getString("nombre"), 
				referente = clienteJSON.optString("referente"), 
				telefono = clienteJSON.optString("telefono");
		// Missing verification type defaults to 0, and a missing contact person or phone becomes
		// an empty string.
		int tipoVerificacionEquipo = clienteJSON.optInt("tipoVerificacionEquipoEnControlPeriodico", 0);
		
		Empresa empresa = new Empresa(idCliente, nombreCliente, nombreSucursal, telefono, 
				direccionSucursal, referente, "", null);
		empresa.setIdSucursal(idSucursal);
		empresa.setTipoVerificacionElemento(tipoVerificacionEquipo);	
		
		return empresa;
	}
	
	/**
	 * "idSector", "numero" and "nombre" are all required; only the name may be empty.
	 */
	private Sector parsearJsonASector(JSONObject sectorJSON) throws JSONException {
		int idSector = sectorJSON.getInt("idSector");
		String numero = sectorJSON.getString("numero"), 
				nombreSector = sectorJSON.getString("nombre");
		
		// El nombre no es obligatorio
		if(nombreSector.length() == 0)
			nombreSector = "Sin nombre (nro: " + numero + ")";
		
		// With an empty name and number "5", the sector is named "Sin nombre (nro: 5)".
		Sector sector = new Sector(idSector, numero, nombreSector);
		return sector;
	}
	
	/**
	 * Raw call used by publish: adds the session id and optional object and marks a sync request
	 * in flight, so cancelarSync can stop it.
	 */
	private JSONObject ejecutarJSONRequest(String methodName, JSONObject jsonObjetoAEnviar) throws RequestCanceladoException, ServerOfflineException
	{
		Hashtable<String,Object> params = new Hashtable<>();
		params.put("session_id", mSessionId);
		// Hashtable rejects null values, so the object key is added only when there is one.
		if(jsonObjetoAEnviar != null)
			params.put("obj", jsonObjetoAEnviar);
		
		try {
			mIsSynching = true;
			return JsonWSHelper.ejecutarRequest(mWSUrl, methodName, params);
		} finally {
			mIsSynching = false;
		}
	}
	
	/**
	 * Publishes one object and returns its "result" object. A null reply, a malformed reply or a
	 * non -1 error becomes SincronizacionException; code -1 becomes SesionCaducadaException.
	 */
	private JSONObject publicarJsonAWebService(JSONObject jsonObject) 
			throws SesionCaducadaException, RequestCanceladoException, ServerOfflineException,
			SincronizacionException {
		JSONObject respuesta = ejecutarJSONRequest(WSMETHOD_PUBLISH, jsonObject);
		if(respuesta == null) {
			String mensaje = "Error al ejecutar una llamada al servicio de publicación de datos: Respuesta nula";
			throw new SincronizacionException(mensaje);
		}
		
		try {
			if(respuesta.opt("error") != null) {
				JSONObject errorJSON = respuesta.getJSONObject("error");
				// Code -1 is the same session-expired signal the download checks for.
				if(errorJSON.getInt("code") == -1) {
					throw new SesionCaducadaException("Sesión caducada o inválida. Deberá volver a loguearse.");
				} else {
					String message = String.format(Locale.getDefault(), 
							"El servicio de publicación de datos devolvió el siguiente error: %s - %s", errorJSON.get("code"), errorJSON.get("message"));
					throw new SincronizacionException(message);
				}
			} else {
				// Se publicaron los datos correctamente
				JSONObject resultado = respuesta.getJSONObject("result");
				// Callers still check "codError" in this result, since an error can arrive without
				// the top-level "error" key.
				return resultado;
			} 
		} catch (JSONException e) {
			String mensaje = "Ocurrió un error al recibir la respuesta del servicio de publicación de datos: Respuesta no tiene el formato esperado";
			throw new SincronizacionException(mensaje, e);
		}
	}
	
    /**
     * Checked exception that aborts a publish or download step; sincronizarDatos catches it, logs
     * it and returns false.
     */
    class SincronizacionException extends Exception {
	    private static final long serialVersionUID = -2772717778399243491L;

	    public SincronizacionException(String msg) {
	        super(msg);
	    }
	    
	    public SincronizacionException(Throwable e) {
	        super(e);
	    }        
	    
	    public SincronizacionException(String msg, Throwable e) {
	        super(msg, e);
	    }        
	}
	
	/**
	 * Spaces are rejected before the pattern check; a null url throws NullPointerException at
	 * contains.
	 */
	private static boolean isValidUrl(String url) {
	    if(url.contains(" "))
	    	return false;
	 
	    // Patterns.WEB_URL accepts addresses with or without a scheme, which is why the
	    // constructor can add one afterwards.
	    return Patterns.WEB_URL.matcher(url).matches();
	}
}
