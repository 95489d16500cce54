package com.gi.pushlibrary;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;

import com.gi.genericlibrary.net.HttpsManager;
import com.gi.genericlibrary.parser.csv.CsvColumn;
import com.gi.genericlibrary.parser.csv.CsvReader;
import com.gi.genericlibrary.parser.csv.CsvRow;
import com.gi.genericlibrary.parser.json.RegisterJSONParser;
import com.gi.genericlibrary.preferences.PreferencesGeneric;
import com.gi.genericlibrary.system.SystemInfo;
import com.gi.genericlibrary.system.exception.RegisterCRMException;
import com.gi.genericlibrary.system.exception.SecureIdNotFoundException;
import com.gi.pushlibrary.c2dm.C2DMessaging;
import com.gi.pushlibrary.data.C2DMData;
import com.gi.pushlibrary.data.C2DMDataTokens;
import com.gi.pushlibrary.data.JSONData;
import com.gi.pushlibrary.data.NotificationData;
import com.gi.pushlibrary.data.Token;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.ParseException;
import org.apache.http.util.EntityUtils;

/**
 * Clase para el manejo de todas las operaciones de gestion de registro, creación de datos, encriptación... para el uso de las Push C2DM y General CRM.
 * Se define como una clase singleton a traves del método shareC2DMManager(), para tener un mismo punto de acceso en todo el proyecto.
 */
public class C2DMManager {

	private static final String tag = C2DMManager.class.getSimpleName();

	private C2DMData c2dmData;

	private Boolean hasTokens;

	/**
	 * Static, so the time zone table is read at most once per process and shared by every
	 * instance.
	 */
	private static Map<String, String> mapZones;

	private static final String DEFAULT_TIME_ZONE_ID = "999";
	private static final String DEFAULT_REGISTRATION_ID = "";

	public static final String SECTION_TO_OPEN = "section";

	public static String senderID;
	public static String senderMail;

	/**
	 * Cadenas usadas como resultado del registro en General CRM (validateResponse).
	 * 
	 */
	public static final String REGISTER_FAILURE = "register_failure";
	public static final String REGISTER_SUCCESS = "register_success";

	/**
	 * This static variable holds the singleton.
	 */
	private static C2DMManager c2DMManager = null;

	/**
	 * Devuelve la instancia única de C2DMManager. Si está a null se crea una nueva.
	 * 
	 * @return
	 */
	public static C2DMManager shareC2DMManager() {
		// Created lazily on the first call; every later call returns the same instance.
		if (c2DMManager == null) {
			c2DMManager = new C2DMManager();
		}
		return c2DMManager;
	}

	/**
	 * Este método se utiliza para obtener la cadena que identifica la versión del firmware del dispositivo.
	 * La cadena será tipo: 2.3.3:10.
	 */
	private String getFirmware() {
		// Concatenating with "" turns a null release into the text "null", so the result is never
		// null.
		String release = "" + Build.VERSION.RELEASE;
		int sdk = Build.VERSION.SDK_INT;
		return release + ":" + sdk;
	}

	/**
	 * Este método se utiliza para obtener la cadena que identifica el modelo del dispositivo.
	 * El formato obtenido sera tipo: Xperia:E15i.
	 */
	private String getModel() {
		String manufacturer = Build.MANUFACTURER;
		String brand = Build.MODEL;
		return manufacturer + ":" + brand;
	}

	/**
	 * Este método se utiliza para obtenerla clave de la zona horaria en General. Por medio de un fichero cargaremos los códigos General para las zonas
	 * horarias. Este método por medio de TimeZone obtiene el nombre de la hora local. Con este nombre se hace un loockup en dicho fichero para obtener el
	 * código asignado por General y se devuelve como código de zona horaria.
	 */
	private String getTimeZoneId(Context _context) {

		if (mapZones == null) {

			// The map is assigned before the file is read, so a failed read leaves an empty or
			// partial map that is never reloaded. Lookups then fall back to DEFAULT_TIME_ZONE_ID.
			mapZones = new HashMap<String, String>();

			try {

				Resources res = _context.getApplicationContext().getResources();
				InputStream in_s = res.openRawResource(R.raw.time_zones);

				CsvReader r = new CsvReader(in_s, ",");

				List<CsvRow> listCsvRows = r.getListCsvRows();
				// Ids are 1-based positions counted across every column of every row. With rows
				// "a,b,c" and "d", d gets "4". A repeated name keeps its last position, and
				// reordering the file changes the ids sent.
				Integer posId = 1;

				for (CsvRow row : listCsvRows) {

					List<CsvColumn> listColumns = row.getListColumns();
					for (CsvColumn col : listColumns) {
						String token = col.getValue();
						mapZones.put(token, posId.toString());
						posId++;
					}
				}
			} catch (IOException ex) {
				ex.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		String timeZoneName = SystemInfo.getNameTimeZone();

		String timeZoneId;
		// Any zone name not in the file is reported as "999".
		if (!mapZones.containsKey(timeZoneName)) {
			timeZoneId = DEFAULT_TIME_ZONE_ID;
		} else {
			timeZoneId = mapZones.get(timeZoneName);
		}

		return timeZoneId;
	}

	/**
	 * Método para inicializar la información de los atributos para el registro con C2DM y General CRM.
	 * 
	 * @param _context
	 */
	private void initizalizeC2dmData(Context _context) {

		// Until init has stored hasTokens, every call rebuilds the data. Afterwards an existing
		// object is kept. The object is always a C2DMDataTokens, whatever hasTokens says.
		if ((c2dmData == null) || (hasTokens == null)) {
			c2dmData = new C2DMDataTokens(_context);
		}
	}

	/**
	 * Esto método se utiliza para validar la respuesta recibida del recurso REST utilizado en el registro con General CRM.
	 * 
	 * Los resultados serán de forma estática, para analizar la respuesta, pudendose traducir el error a través de la cadena obtenida en caso de fallo.
	 * 
	 * @param response
	 * @return
	 */
	public static String validateResponse(String response) {

		// Null, empty or unparseable responses all give REGISTER_FAILURE, as does a reply with
		// neither errors nor successes.
		String result = REGISTER_FAILURE;

		if (response != null && response.length() > 0) {

			try {

				// Validamos si la respuesta es correcta o no.
				RegisterJSONParser parser = new RegisterJSONParser(response);
				parser.parse();

				List<JSONData> errorsList = parser.getErrorsList();
				List<JSONData> successList = parser.getSuccessList();

				// Comprobamos si hay algún error o ha sido un 'success'.
				if (errorsList != null && errorsList.size() > 0) {
					// Errors take precedence over successes, and only the first error's
					// description is returned.
					result = errorsList.get(0).getDescription();
				} else if (successList != null && successList.size() > 0) {
					result = REGISTER_SUCCESS;
				}

			} catch (Exception ioe) {
				ioe.printStackTrace();

			}
		}

		return result;
	}

	/**
	 * Método para solicitar un check al servicio de General CRM.
	 * 
	 * @param _context
	 */
	public void checkingInGeneraCRM(Context _context) {

		if (c2dmData == null) {
			initizalizeC2dmData(_context);
		}

		// GET
		String url = c2dmData.buildCheckingRequestURL();
		HttpsManager.requestGet(_context, url);
	}

	/**
	 * Método para desactivar el uso de las Push y guardarlo en las preferencias.
	 * 
	 * @param _context
	 */
	public void disablePush(Context _context) {

		// ¿Se necesario recargar las preferencias porque se ha reiniciado la aplicación?
		if (c2dmData == null) {
			initizalizeC2dmData(_context);
		}

		c2dmData.setPushEnabled(false);

		// Guardamos en la persistencia la nueva información.
		c2dmData.saveToPreferences(_context);
	}

	/**
	 * Método para activar el uso de las Push y guardarlo en las preferencias.
	 * 
	 * @param _context
	 */
	public void enablePush(Context _context) {

		// ¿Se necesario recargar las preferencias porque se ha reiniciado la aplicación?
		if (c2dmData == null) {
			initizalizeC2dmData(_context);
		}

		c2dmData.setPushEnabled(true);

		// Guardamos en la persistencia la nueva información.
		c2dmData.saveToPreferences(_context);
	}

	/**
	 * Método para obtener los datos referidos con el registro sobre C2DM y General CRM.
	 * 
	 * @param _context
	 * @return
	 */
	public C2DMData getC2dmData(Context _context) {

		if (c2dmData == null) {
			initizalizeC2dmData(_context);
		}

		return c2dmData;
	}

	/**
	 * Permite obtener la lista de tokens que tiene asignados. Si los datos no usan tokens, devolverá null.
	 * 
	 * @return
	 */
	public List<Token> getListTokens() {
		List<Token> listTokens = null;

		// Also null when the data has not been loaded yet.
		if (c2dmData instanceof C2DMDataTokens)
			listTokens = ((C2DMDataTokens) c2dmData).getListTokens();

		return listTokens;
	}

	/**
	 * Realiza el proceso de inicialización y actualización del objeto que realiza la gestión del registro. Se debe llamar a onStartCommand o onCreate (sólo en
	 * el caso de cargarla a nivel general de la aplicación).
	 * 
	 * @param _context
	 * @param general_data
	 * @param _senderMail
	 * @param _senderID
	 * @param versionId
	 * @param _hasTokens
	 * @throws SecureIdNotFoundException
	 */
	public void init(Context _context, NotificationData general_data, String _senderMail, String _senderID, String versionId, Boolean _hasTokens)
			throws SecureIdNotFoundException {

		// Stored before initizalizeC2dmData, which reads it. It must not be null, because it is
		// unboxed in the branch below.
		hasTokens = _hasTokens;
		// No deja de ser curioso, pero la intancia esta siendo traspasada perfectamente siempre y cuando esté cargada desde el ApplicationProject.
		// Así que almacenamos estos datos aquí.
		C2DMManager.senderMail = _senderMail;
		C2DMManager.senderID = _senderID;

		initizalizeC2dmData(_context);

		// Sólo generamos un nuevo objeto C2DMData en el caso que no lo tengamos.
		if (c2dmData == null || !c2dmData.existsInPreferences()) {

			try {

				// Recuperamos datos para el registro.
				String uniqueDeviceID = SystemInfo.getDeviceId(_context);
				// Unknown zones give "999" rather than failing, so registration still proceeds.
				String timezoneId = getTimeZoneId(_context);
				String langcode = SystemInfo.getLanguagePhone().toLowerCase();
				String firmware = getFirmware();
				String model = getModel();

				if (!hasTokens) {

					// Generamos el objeto para el registro con C2DM y General CRM.
					c2dmData = new C2DMData(general_data, uniqueDeviceID, timezoneId, langcode, firmware, model, DEFAULT_REGISTRATION_ID, versionId,
							senderMail, senderID, true);

				} else {

					// Generamos el objeto para el registro con C2DM y General CRM.
					c2dmData = new C2DMDataTokens(general_data, uniqueDeviceID, timezoneId, langcode, firmware, model, DEFAULT_REGISTRATION_ID, versionId,
							senderMail, senderID, new ArrayList<Token>(), true, _hasTokens);
				}

			} catch (SecureIdNotFoundException e) {
				throw e;
			}
		}

		// Actualizamos por si ha cambiado informacion. La comprobación es para no machacar constantemente.
		if ((c2dmData != null) && (c2dmData.getVersionId() != null) && (versionId != null) && !versionId.equalsIgnoreCase(c2dmData.getVersionId())) {
			c2dmData.setVersionId(versionId);
		}

		// Actualizamos por si ha cambiado informacion. La comprobación es para no machacar constantemente.
		if ((c2dmData != null) && !new NotificationData(_context).equals(general_data)) {
			c2dmData.getNotificationData().update(_context, general_data);
		}
	}

	/**
	 * Confirma si el usuario ya está registrado en C2DM.
	 * 
	 * @return
	 */
	public Boolean isRegisterInC2DM(Context _context) {

		Boolean result = false;

		// ¿Se necesario recargar las preferencias porque se ha reiniciado la aplicación?
		if (c2dmData == null) {
			initizalizeC2dmData(_context);
		}

		// Verificamos que si los datos de register ya estan cargados.
		if ((c2dmData != null) && ((c2dmData.getRegistrationId() != null) && (!c2dmData.getRegistrationId().equals(PreferencesGeneric.DEFAULT_VALUE_STRING)))
				&& ((c2dmData.getSenderID() != null) && (!c2dmData.getSenderID().equals(PreferencesGeneric.DEFAULT_VALUE_STRING)))) {
			result = true;
		}

		return result;
	}

	/**
	 * Registra en General CRM el codigo de registro con C2DM que ya tenemos guardado.
	 * 
	 * @param _context
	 * @return
	 * @throws RegisterCRMException
	 */
	public boolean registerInGeneraCRM(Context _context) throws RegisterCRMException {
		return registerInGeneraCRM(_context, null);
	}

	/**
	 * Método para registrar la información del dispositivo en General CRM, permitiendo así el envio de sus Push.
	 * 
	 * @param _context
	 * @param _registrationId
	 * @throws RegisterCRMException
	 */
	public boolean registerInGeneraCRM(Context _context, String _registrationId) throws RegisterCRMException {

		// Returns false without any request when there is no registration id or it is empty.
		Boolean success = false;

		if (c2dmData == null) {
			initizalizeC2dmData(_context);
		}

		// Si la información con la información del C2DM está cargada y hay registration id.
		if (_registrationId != null) {
			// Set before the POST so the request carries the new id. It stays in memory even if
			// registration fails, but it is saved only on success.
			c2dmData.setRegistrationId(_registrationId);
		}

		if (c2dmData.getRegistrationId() != null) {
			if (c2dmData.getRegistrationId().length() > 0) {

				// POST
				HttpEntity he = HttpsManager.requestPost(_context, c2dmData.buildRegisterRequestURL(_context), c2dmData.buildRegisterRequestPOSTData(_context));

				// Leo la cadena y la limpio para que quede en formato json.
				String response = null;
				if (he != null) {

					try {
						// Read errors are ignored and leave response null. This is then reported
						// the same way as a missing entity.
						response = EntityUtils.toString(he);
					} catch (ParseException e) {
					} catch (IOException e) {
					} catch (NullPointerException e) {
					}
				}

				if (response == null) {
					throw new RegisterCRMException(REGISTER_FAILURE);
				}

				// Analizamos la respuesta.
				String validateResponse = null;
				// Any result other than REGISTER_SUCCESS, including the server's error
				// description, becomes the exception message.
				if (((validateResponse = validateResponse(response)) != null) && validateResponse.equalsIgnoreCase(REGISTER_SUCCESS)) {
					success = true;

					// Guardamos en la persistencia la nueva información.
					c2dmData.saveToPreferences(_context);
				} else {
					throw new RegisterCRMException(validateResponse);
				}
			}
		}

		return success;
	}

	/**
	 * Método para realizar el registro oficial en C2DM del usuario.
	 * 
	 * @param _context
	 */
	public void registerInGoogleC2DM(Context _context) {

		// Uses the loaded data without loading it, so init or one of the loading getters must have
		// run first.
		C2DMessaging.register(_context, c2dmData.getSenderID());
	}

	/**
	 * Permite registrar la lista de tokens que tiene asignados.
	 * 
	 * @param _context
	 * @param _listTokens
	 */
	public void setListTokens(Context _context, List<Token> _listTokens) {

		// Sólo si tenemos varios tokens.
		if (c2dmData instanceof C2DMDataTokens) {
			((C2DMDataTokens) c2dmData).setListTokens(_listTokens);
		}
	}

	/**
	 * Método para realizar la desregistración de la información del dispositivo en General CRM. Esto permitirá que no reciba más Push.
	 * 
	 * @param _context
	 */
	public String unregisterInGeneraCRM(Context _context) {

		if (c2dmData == null) {
			initizalizeC2dmData(_context);
		}

		// GET
		HttpEntity he = HttpsManager.requestGet(_context, c2dmData.buildUnregisterRequestURL());

		String response = null;
		if (he != null) {

			try {
				response = EntityUtils.toString(he);
			} catch (ParseException e) {
			} catch (IOException e) {
			} catch (NullPointerException e) {
			}
		}

		return response;
	}

	/**
	 * Método para realizar la desregistración del dispositivo, en C2DM.
	 * 
	 * @param _context
	 */
	public void unregisterInGoogleC2DM(Context _context) {

		C2DMessaging.unregister(_context);
	}
}
