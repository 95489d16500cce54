package com.gi.pushlibrary.c2dm;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.RemoteViews;

import com.gi.genericlibrary.system.exception.RegisterCRMException;
import com.gi.pushlibrary.C2DMManager;
import com.gi.pushlibrary.R;
import com.gi.pushlibrary.data.C2DMData;
import com.gi.pushlibrary.data.NotificationData;
import com.gi.pushlibrary.data.NotificationData.TypeIntentNotification;
import com.gi.pushlibrary.data.NotificationData.TypeNotification;

import java.util.Random;

/**
 * Aplicación: com.gi.pushlibrary<br>
 * 
 * C2DMReceiver
 * 
 */
public class C2DMReceiver extends C2DMBaseReceiver {

	// Extras keys in the intent for the Google C2DM notifications.
	private static final String KEY_MESSAGE = "payload";
	private static final String KEY_TITLE = "title";
	private static final String KEY_NAME_ICON = "name_icon";
	private static final String KEY_TYPE_INTENT = "type_intent";
	private static final String KEY_DEFAULT_NOTIFICATION = "default_notification";
	private static final String KEY_TYPE_NOTIFICATION = "type_notification";
	private static final String KEY_CHECK_ALIVE = "check_alive";
	private static final String KEY_CHECK_ID = "check_id";
	private static final String KEY_URL = "url";

	public C2DMReceiver() {
		super("SenderMailThread");
	}

	/**
	 * Obtiene el intent personalizado con el que se abrirá la aplicación idónea cuando el usuario pulse el alert de la Push.
	 * 
	 * @param _context
	 * @param _notificationData
	 * @return
	 */
	protected Intent createNotificationIntent(Context _context, NotificationData _notificationData) {

		Intent intent = null;
		// A null intent type gives a null intent, so tapping the push opens nothing.
		TypeIntentNotification typeIntentNotification = _notificationData.getTypeIntentNotification();

		if (typeIntentNotification != null) {

			switch (typeIntentNotification) {

				case Start_class:

					String strClass = _notificationData.getMainClassQualifiedName();
					// Null is normalised to "", so the checks below only need to compare with "".
					String strSection = ((_notificationData.getSection() == null) || (_notificationData.getSection().equals(""))) ? "" : _notificationData
							.getSection();

					if (strClass != null) {

						Class<?> classToStart = null;
						try {
							// The class name comes from the notification data. If it cannot be
							// found, no intent is built and nothing opens.
							classToStart = Class.forName(strClass);
						} catch (ClassNotFoundException e) {
							e.printStackTrace();
						}

						if (classToStart != null) {

							// Cargamos el Intent.
							intent = new Intent(_context, classToStart);

							// ¿Queremos pasar a este Intent la sección concreta que debemos abrir?
							if ((strSection != null) && (!strSection.equals(""))) {

								// Añadimos la section extra al intent a abrir.
								intent.putExtra(C2DMManager.SECTION_TO_OPEN, strSection);

								// Indicamos la action con la que se debe abrir el activity.
								intent.setAction("android.intent.action.VIEW");
							}
						}
					}
					break;

				case View_link:

					// Recogemos la URL.
					String urlBrowser = _notificationData.getUrlNotification();

					// Si hay sección, se define la clase donde se quiere ir a la section.
					// Si está vacío, se abre el navegador web.
					strSection = ((_notificationData.getSection() == null) || (_notificationData.getSection().equals(""))) ? "" : _notificationData.getSection();

					// The URL is used only when there is no section. With a section, the URL is
					// ignored and the main class is opened with it. With no section and no URL,
					// there is no intent.
					if ((strSection == null) || (strSection.equals(""))) {
						if (urlBrowser != null) {
							intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlBrowser));
						}

					} else {

						strClass = _notificationData.getMainClassQualifiedName();

						if (strClass != null) {

							Class<?> classToStart = null;
							try {
								classToStart = Class.forName(strClass);
							} catch (ClassNotFoundException e) {
								e.printStackTrace();
							}

							if (classToStart != null) {

								// Cargamos el Intent.
								intent = new Intent(_context, classToStart);
							}
						}

						// Sin clase que abrir no hay intent al que añadir la sección.
						if (intent != null) {

							// Añadimos la section extra al intent a abrir.
							intent.putExtra(C2DMManager.SECTION_TO_OPEN, strSection);

							// Indicamos la action con la que se debe abrir el activity.
							intent.setAction("android.intent.action.VIEW");
						}
					}
					break;
			}
		}

		return intent;
	}

	/**
	 * Método para obtener la información de la sección, idicador de por defecto y indicador de comprobar si la aplicación está viva.
	 * 
	 * @param _context
	 * @param _intent
	 * @param _generalData
	 * @return
	 */
	protected Boolean loadExtraDatas(Context _context, Intent _intent, NotificationData _generalData) {

		// Without a payload, false is returned and title, icon, intent type, section, defaults and
		// URL are left untouched. The shared NotificationData therefore keeps values from earlier
		// pushes.
		Boolean isMessage = true;
		String aux;

		// Tipo de la notificación
		if ((aux = _intent.getStringExtra(KEY_TYPE_NOTIFICATION)) == null) {

			// Si es nulo, definimos por defecto que es TypeNotification.Notification
			_generalData.setTypeNotification(TypeNotification.Notification);
		} else {
			_generalData.setTypeNotification(aux);
		}

		// Check alive de la aplicacion
		_generalData.setCheckAlive(_intent.getStringExtra(KEY_CHECK_ALIVE));

		// Extraigo el id que me identifica la peticion del GUI.
		if ((aux = _intent.getStringExtra(KEY_CHECK_ID)) != null) {
			_generalData.setIdCheck(aux);
		}

		// Mensaje PUSH
		if (((aux = _intent.getStringExtra(KEY_MESSAGE)) == null) || (aux.equals(""))) {

			isMessage = false;

		} else {

			_generalData.setMessage(aux);

			// Titulo PUSH por defecto del parametrizado
			if (((aux = _intent.getStringExtra(KEY_TITLE)) != null) && (!aux.equals(""))) {
				_generalData.setTitle(aux);
			}

			// Nombre del icono del Push por defecto del parametrizado.
			if (((aux = _intent.getStringExtra(KEY_NAME_ICON)) != null) && (!aux.equals(""))
					&& (_context.getResources().getIdentifier(aux, "drawable", _context.getPackageName()) != 0)) {
				_generalData.setIcon(aux);
			}

			// Tipo de PUSH por defecto del parametrizado. Podemos mostrar desde la barra de notificación o como toast.
			_generalData.setTypeIntentNotification(_intent.getStringExtra(KEY_TYPE_INTENT));

			// Sección anexada del push viene del parametrizado.
			_generalData.setSection(_intent.getStringExtra(C2DMManager.SECTION_TO_OPEN));

			// Le indicamos si queremos que la notificación emita el sonido y vibre.
			_generalData.setDefaultNotification(_intent.getStringExtra(KEY_DEFAULT_NOTIFICATION));

			// Recogemos la url que queremos que se abra cuando se haga clic en el Push.
			if (((aux = _intent.getStringExtra(KEY_URL)) != null) && (!aux.equals(""))) {
				_generalData.setUrlNotification(aux);
			}
		}

		return isMessage;
	}

	/**
	 * Permite notificar a General CRM (solicitamos check) para que nos indique si estamos vivos (si estamos en el listado de dispositivos vinculados a los
	 * userId).
	 * 
	 * @param _context
	 * @param _generalData
	 * @param _c2dmData
	 */
	protected void notifiCRMIsAlive(Context _context, NotificationData _generalData, C2DMData _c2dmData) {

		// Request enviada por General
		if ((_generalData != null) && (_c2dmData != null)) {

			// Comprobamos que la id recibida desde General, coincida con el que tenemos registra como último enviado en el registro.
			if (_generalData.getIdCheck().equalsIgnoreCase(_c2dmData.getVersionId())) {

				// Solicitamos un check al usuario.
				C2DMManager c2dmManager = C2DMManager.shareC2DMManager();
				c2dmManager.checkingInGeneraCRM(_context);
			}
		}
	}

	/**
	 * Muestra como AlertDialog la notificación.
	 * 
	 * @param _context
	 * @param _correspondingGeneralData
	 */
	protected void notifyByDialog(final Context _context, final NotificationData _correspondingGeneralData) {

		final String title = _correspondingGeneralData.getTitle();
		final String nameIcon = _correspondingGeneralData.getIcon();
		final String message = _correspondingGeneralData.getMessage();
		final int idIcon = _context.getResources().getIdentifier(nameIcon, "drawable", _context.getPackageName());

		AlertDialog.Builder dialog = null;
		// Built on this service, not on the given context.
		dialog = new AlertDialog.Builder(this);

		dialog.setTitle(title);
		dialog.setMessage(message);
		dialog.setIcon(idIcon);
		dialog.setCancelable(false);
		dialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface _dialog, int id) {

				Intent intent = null;
				// The dialog closes on OK only when an intent was built. Otherwise only cancel
				// closes it.
				if ((intent = createNotificationIntent(_context, _correspondingGeneralData)) != null) {
					startActivity(intent);
					_dialog.cancel();
				}
			}
		});

		dialog.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface _dialog, int id) {
				_dialog.cancel();
			}
		});

		AlertDialog alert = dialog.create();

		ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		ComponentName componentName = manager.getRunningTasks(1).get(0).topActivity;

		alert.show();
	}

	/**
	 * Muestra en la barra de estado del dispositivo en mensaje del Push.
	 * 
	 * @param _context
	 * @param _correspondingGeneralData
	 */
	public void notifyByNotifiactionStatusBar(Context _context, NotificationData _correspondingGeneralData) {

		final String title = _correspondingGeneralData.getTitle();
		final String nameIcon = _correspondingGeneralData.getIcon();
		final String message = _correspondingGeneralData.getMessage();

		int idIcon = _context.getResources().getIdentifier(nameIcon, "drawable", _context.getPackageName());
		if (idIcon == 0) {
			idIcon = _context.getResources().getIdentifier(_correspondingGeneralData.getIcon(), "drawable", _context.getPackageName());
		}

		String ns = NOTIFICATION_SERVICE;
		NotificationManager mNotificationManager = (NotificationManager) _context.getSystemService(ns);

		// When no intent can be built, the notification gets no event info or content intent.
		Notification notification = new Notification(idIcon, message, System.currentTimeMillis());
		try {

			Intent notificationIntent;
			if ((notificationIntent = createNotificationIntent(_context, _correspondingGeneralData)) != null) {

				// A random request code keeps each notification's PendingIntent and extras separate.
				PendingIntent contentIntent = PendingIntent.getActivity(_context, new Random().nextInt(Integer.MAX_VALUE), notificationIntent,
						PendingIntent.FLAG_UPDATE_CURRENT);

				notification.setLatestEventInfo(_context, title, message, contentIntent);
			}

		} catch (Exception exc) {
			exc.printStackTrace();
		}

		// Removed from the status bar when tapped.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;

		// Sound, vibration and lights are always requested. getDefaultNotification only decides
		// whether the custom layout replaces the standard one.
		notification.defaults = Notification.DEFAULT_ALL;

		if (!_correspondingGeneralData.getDefaultNotification()) {

			RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.custom_notification);
			contentView.setImageViewResource(R.id.image, idIcon);
			contentView.setTextViewText(R.id.title, title);
			contentView.setTextViewText(R.id.text, message);
			notification.contentView = contentView;
		}

		Random random = new Random();
		// A random id gives each push its own entry instead of replacing the previous one.
		int id = random.nextInt(Integer.MAX_VALUE);
		mNotificationManager.notify(id, notification);
	}

	@Override
	public void onError(Context _context, String _errorId) {

		// No se realiza ninguna acción cuando hay un error en el proceso.
	}

	@Override
	protected void onMessage(Context _context, Intent _intent) {

		C2DMManager manager = C2DMManager.shareC2DMManager();
		// The application context is used so the singleton never holds this service.
		C2DMData c2dmData = manager.getC2dmData(_context.getApplicationContext());
		NotificationData correspondingGeneralData = c2dmData.getNotificationData();

		// loadExtraDatas runs first and sets the type. A push without a payload is therefore still
		// handled when it is a Check.
		if (loadExtraDatas(_context, _intent, correspondingGeneralData) || correspondingGeneralData.getTypeNotification() == TypeNotification.Check) {

			Context appCont = _context.getApplicationContext();

			TypeNotification typeNotification;
			// A null type does nothing.
			if ((typeNotification = correspondingGeneralData.getTypeNotification()) != null) {

				switch (typeNotification) {

					case Check:

						// Notificar a General CRM que estamos vivos.
						notifiCRMIsAlive(appCont, correspondingGeneralData, c2dmData);
						break;

					case Notification:

						notifyByNotifiactionStatusBar(appCont, correspondingGeneralData);

						// Comprobar si el parámetro de check esta activado (es viable el hecho de que llegue a través de un mensaje sin leer el CHECK).
						if (correspondingGeneralData.getCheckAlive()) {
							notifiCRMIsAlive(appCont, correspondingGeneralData, c2dmData);
						}

						break;
				}
			}
		}
	}

	@Override
	public void onRegistered(Context _context, String _registrationId) {

		try {
			C2DMManager manager = C2DMManager.shareC2DMManager();
			// The new id is passed so it is stored and sent. A CRM failure leaves it in memory but
			// unsaved.
			manager.registerInGeneraCRM(_context.getApplicationContext(), _registrationId);
		} catch (RegisterCRMException e) {
			// El fallo de registro en General CRM se ignora.
		}
	}

	@Override
	public void onUnregistered(Context _context) {

		C2DMManager manager = C2DMManager.shareC2DMManager();
		// The reply is discarded. The stored registration id is cleared, so a later registration asks C2DM again.
		manager.unregisterInGeneraCRM(_context.getApplicationContext());
		C2DMData data = manager.getC2dmData(_context.getApplicationContext());
		data.setRegistrationId("");
		data.saveToPreferences(_context.getApplicationContext());
	}
}
