package com.gi.androidutilities.util.date;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * 
 * - Fecha basada en la clase GregorianCalendar que extiende más métodos.
 * 
 */

public class DateUTM extends GregorianCalendar {

	/**
	 * Campos constantes
	 */

	public static final String ANYO = "Anyo";
	public static final String MES = "Mes";
	public static final String DIA = "Dia";
	public static final String HORA = "Hora";
	public static final String MINUTO = "Minuto";
	public static final String SEGUNDO = "Segundo";
	public static final String MILISEGUNDO = "Milisegundo";

	public static final String LANGUAGE_SPANISH = "spanish";
	public static final String LANGUAGE_ENGLISH = "english";

	private boolean tieneHora;

	public static final String[] textMonth_Spanish = { "Enero", "Febrero", "Marzo",
			"Abril", "Mayo", "Junio", "Julio", "Agosto", "Septiembre",
			"Octubre", "Noviembre", "Diciembre" };
	
	public static final String[] textMonth_English = { "January", "February", "March",
		"April", "May", "June", "July", "August", "September",
		"October", "November", "December" };
	
	public static final String[] textDay_Spanish = { "Domingo", "Lunes", "Martes",
			"Miércoles", "Jueves", "Viernes", "Sabado" };
	
	public static final String[] textDay_English = { "Sunday", "Monday", "Tuesday",
		"Wednesday", "Thursday", "Friday", "Saturday" };

	/**
	 * Constructores
	 */

	public DateUTM() {
		this(false);
	}

	public DateUTM(boolean tieneHora) {
		this(new GregorianCalendar().getTimeInMillis(), tieneHora);
	}

	public DateUTM(Date date) {
		this(date.getTime()); //getTime() returns the long representation of the date
	}

	public DateUTM(long milisegundos) {
		this(milisegundos, true);
	}
	
	public DateUTM(long milisegundos, boolean tieneHora) {
		this(milisegundos, tieneHora, null);
	}

	
	/**
	 * The zone is applied after the instant, so the instant stays the same and only the field
	 * values change. The time fields were already zeroed in the default zone.
	 */
	public DateUTM(long milisegundos, boolean tieneHora, String nameTimeZone) {
		super.setTimeInMillis(milisegundos);
		setTieneHora(tieneHora);
		if (nameTimeZone!=null){
			TimeZone tz = TimeZone.getTimeZone(nameTimeZone);
			setTimeZone(tz);
		}
	}

	public DateUTM(String cadenaFecha) throws Exception {
		this(cadenaFecha, null);
	}

	public DateUTM(String cadenaFecha, String cadenaHora) throws Exception {
		// This starts from the current instant with the time fields zeroed, so only the fields
		// parsed below come from the strings.
		this(false);
		// With no separate time, everything after position 11 of a "yyyy-MM-dd HH:mm:ss" string is
		// taken as the time. A string of 11 characters or fewer is treated as date only.
		if (cadenaHora == null && cadenaFecha.length() > 11) {
			cadenaHora = cadenaFecha.substring(11).trim();
		}
		updateFecha(cadenaFecha);
		updateHora(cadenaHora);
	}

	/**
	 * Actualizar
	 */

	private void updateFecha(String cadenaFecha) throws Exception {
		if (cadenaFecha == null) {
			throw new Exception("La fecha recibida es nula");
		}

		if (cadenaFecha.length() < 10) {

			throw new Exception(
					"La fecha recibida tiene una longitud menor a 10 caracteres");
		}

		// The date must be yyyy-MM-dd with dashes at positions 4 and 7. Characters after position
		// 10 are not read here.
		if ((!"-".equals(cadenaFecha.substring(4, 5)))
				|| (!"-".equals(cadenaFecha.substring(7, 8)))) {
			throw new Exception("Los separadores de la fecha son incorrectos");
		}

		set(ANYO, Integer.parseInt(cadenaFecha.substring(0, 4)));
		set(MES, Integer.parseInt(cadenaFecha.substring(5, 7)));
		set(DIA, Integer.parseInt(cadenaFecha.substring(8, 10)));
	}
	
	private void updateHora(String cadenaHora) throws Exception {
		if (cadenaHora != null) {
			 // The time must be either HH:mm:ss or HH-mm-ss. Mixed separators are rejected, and a
			 // string shorter than 8 characters throws StringIndexOutOfBoundsException instead of
			 // the separator message.
			 if ((!"-".equals(cadenaHora.substring(2, 3)) || !"-".equals(cadenaHora.substring(5, 6)))
		        && (!":".equals(cadenaHora.substring(2, 3)) || !":".equals(cadenaHora.substring(5, 6)))) {
				throw new Exception("Los separadores de la hora son incorrectos");
			}
			set(HORA, Integer.parseInt(cadenaHora.substring(0, 2)));
			set(MINUTO, Integer.parseInt(cadenaHora.substring(3, 5)));
			set(SEGUNDO, Integer.parseInt(cadenaHora.substring(6, 8)));
			setTieneHora(true);
		}
	}

	/**
	 * Funciones Generales
	 */

	public DateUTM copiarFecha() {
		// The copy keeps the instant, the flag and the time zone.
		return (DateUTM) clone();
	}
	public boolean isTieneHora() {
		return tieneHora;
	}

	/**
	 * False zeroes hour through millisecond. True leaves the current time fields untouched.
	 */
	public void setTieneHora(boolean tieneHora) {
		if (!tieneHora) {
			set(HORA, 0);
			set(MINUTO, 0);
			set(SEGUNDO, 0);
			set(MILISEGUNDO, 0);
		}

		this.tieneHora = tieneHora;
	}

	/**
	 * Función get sobrecargada: el mes se devuelve en base 1
	 */
	public int get(String cadenaCampo) {
		// Calendar months are 0-based; this returns 1 to 12.
		int valor = super.get(obtenerEnteroCampo(cadenaCampo));
		if (MES.equals(cadenaCampo)) {
			valor = valor + 1;
		}
		return valor;
	}

	public String getCadenaCampo(String cadenaCampo) {
		int valorCampo = get(cadenaCampo);
		String valor = String.valueOf(valorCampo);
		if ((MES.equals(cadenaCampo)) || (DIA.equals(cadenaCampo))
				|| (HORA.equals(cadenaCampo)) || (MINUTO.equals(cadenaCampo))
				|| (SEGUNDO.equals(cadenaCampo))) {
			// Values up to 9 are padded to two digits to match yyyy-MM-dd HH:mm:ss.
			if (valorCampo <= 9) {
				valor = "0" + valorCampo;
			}
		}
		return valor;
	}

	/**
	 * Función set sobrecargada: el mes se recibe en base 1
	 */
	public void set(String cadenaCampo, int valor) {
		// Takes a month from 1 to 12 and stores it 0-based.
		if (MES.equals(cadenaCampo)) {
			valor = valor - 1;
		}
		super.set(obtenerEnteroCampo(cadenaCampo), valor);
	}

	public String obtenerCadena() {
		String cadenaFormatoFecha = "";
		if (tieneHora) {
			cadenaFormatoFecha = "yyyy-MM-dd HH:mm:ss";
		} else {
			cadenaFormatoFecha = "yyyy-MM-dd";
		}
		return obtenerCadena(cadenaFormatoFecha);
	}
	
	public String obtenerCadenaFormatoStandarGreendwith(){
		// The ".00+00:00" suffix is literal text, so fields are formatted in GMT.
		SimpleDateFormat formatoFecha = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'.00+00:00'");
		formatoFecha.setTimeZone(TimeZone.getTimeZone("GMT"));
		return obtenerCadena(formatoFecha);
	}

	public String obtenerCadena(String cadenaFormatoFecha) {
		SimpleDateFormat formatoFecha = new SimpleDateFormat(cadenaFormatoFecha);
		formatoFecha.setTimeZone(getTimeZone());
		return obtenerCadena(formatoFecha);
	}

	public String obtenerCadena(SimpleDateFormat formatoFecha) {
		return formatoFecha.format(super.getTime());
	}

	/**
	 * Comparativas
	 */

	public boolean esFechaCorrecta() {
		// A strict copy throws on fields that the lenient calendar would carry over, such as
		// February 30.
		DateUTM copia = copiarFecha();
		copia.setLenient(false);
		try {
			return esIgual(copia);
		} catch (IllegalArgumentException e) {
			return false;
		}
	}

	public boolean esIgual(DateUTM fecha) {
		boolean esIgual = true;

		// The time is compared only when both dates have one, and milliseconds are never compared.
		if ((get(ANYO) != fecha.get(ANYO))
				|| (get(MES) != fecha.get(MES))
				|| (get(DIA) != fecha.get(DIA))) {
			esIgual = false;
		} else if ((tieneHora) && (fecha.tieneHora)
				&& ((get(HORA) != fecha.get(HORA))
						|| (get(MINUTO) != fecha.get(MINUTO)) || (get(SEGUNDO) != fecha
						.get(SEGUNDO)))) {
			esIgual = false;
		}

		return esIgual;
	}

	public boolean esMenor(DateUTM fecha) {
		return fecha.esMayor(this);
	}

	public boolean esMayor(DateUTM fecha) {
		boolean esMayor = false;
		if (get(ANYO) > fecha.get(ANYO)) {
			esMayor = true;
		} else if (get(ANYO) == fecha.get(ANYO)) {
			if (get(MES) > fecha.get(MES)) {
				esMayor = true;
			} else if (get(MES) == fecha.get(MES)) {
				if (get(DIA) > fecha.get(DIA)) {
					esMayor = true;
				} else if (get(DIA) == fecha.get(DIA)) {
					// If either date lacks a time, the same day is not greater. Unlike esIgual,
					// milliseconds break ties.
					if ((tieneHora) && (fecha.tieneHora)) {
						if (get(HORA) > fecha.get(HORA)) {
							esMayor = true;
						} else if (get(HORA) == fecha.get(HORA)) {
							if (get(MINUTO) > fecha.get(MINUTO)) {
								esMayor = true;
							} else if (get(MINUTO) == fecha.get(MINUTO)) {
								if (get(SEGUNDO) > fecha.get(SEGUNDO)) {
									esMayor = true;
								} else if (get(SEGUNDO) == fecha.get(SEGUNDO)) {
									if (get(MILISEGUNDO) > fecha
											.get(MILISEGUNDO)) {
										esMayor = true;
									}
								}
							}
						}
					}
				}
			}
		}
		return esMayor;
	}

	/**
	 * Utilidades Varias
	 */

	public void decrementar(String cadenaCampo) {
		decrementar(cadenaCampo, 1);
	}

	public void decrementar(String cadenaCampo, int cantidad) {
		int enteroCampo = obtenerEnteroCampo(cadenaCampo);
		// This works on the raw Calendar field, so MES is 0-based here. Out-of-range results roll
		// over through the lenient calendar, for example day 31 plus 1 becomes day 1 of the next
		// month.
		super.set(enteroCampo, super.get(enteroCampo) - cantidad);
	}

	public void incrementar(String cadenaCampo) {
		incrementar(cadenaCampo, 1);
	}

	public void incrementar(String cadenaCampo, int cantidad) {
		int enteroCampo = obtenerEnteroCampo(cadenaCampo);
		super.set(enteroCampo, super.get(enteroCampo) + cantidad);
	}

	/**
	 * Steps the other date forward one year at a time while it is not after this one. The result
	 * is 0 when the other date is later, and the loop runs once per year of difference.
	 */
	public int obtenerDiferenciaAnyos(DateUTM fecha) {
		int diferenciaAnyos = 0;

		DateUTM fechaAux = fecha.copiarFecha();
		fechaAux.incrementar(ANYO);

		while ((esMayor(fechaAux)) || (esIgual(fechaAux))) {
			diferenciaAnyos++;
			fechaAux = fecha.copiarFecha();
			fechaAux.incrementar(ANYO, diferenciaAnyos + 1);
		}

		return diferenciaAnyos;
	}

	public int obtenerDiferenciaMeses(DateUTM fecha) {
		int diferenciaAnyos = obtenerDiferenciaAnyos(fecha);
		int diferenciaMeses = diferenciaAnyos * 12;

		DateUTM fechaAux = fecha.copiarFecha();
		// Months are counted from the point reached after the whole years.
		fechaAux.incrementar(MES, diferenciaMeses + 1);

		while ((esMayor(fechaAux)) || (esIgual(fechaAux))) {
			diferenciaMeses++;
			fechaAux = fecha.copiarFecha();
			fechaAux.incrementar(MES, diferenciaMeses + 1);
		}

		return diferenciaMeses;
	}

	public int obtenerDiferenciaDias(DateUTM fecha) {
		int diferenciaDias = 0;

		DateUTM fechaAux = fecha.copiarFecha();
		fechaAux.incrementar(DIA);

		while ((esMayor(fechaAux)) || (esIgual(fechaAux))) {
			diferenciaDias++;
			fechaAux.incrementar(DIA);
		}

		return diferenciaDias;
	}

	public int obtenerDiferenciaSemanas(DateUTM fecha) {
		int numDias = obtenerDiferenciaDias(fecha);
		// Integer division, so 13 days give 1 week.
		return numDias / 7;
	}

	/**
	 * YEAR and MONTH count whole steps on the calendar and give 0 when this date is earlier. From
	 * day down to second the cases fall through and divide the millisecond difference. For
	 * example, 90,000,000 ms as DIA gives 90,000 s, then 1,500 min, then 25 h, then 1 day.
	 * MILISEGUNDO or an unknown name returns the raw milliseconds.
	 */
	public long obtenerDiferencia(String cadenaCampo, DateUTM fecha) {
		long fecha1 = super.getTimeInMillis();
		long fecha2 = fecha.getTimeInMillis();
		long diferencia = fecha1 - fecha2;
		int enteroCampo = obtenerEnteroCampo(cadenaCampo);
		// Los casos de dia a segundo caen en cascada para convertir los milisegundos
		switch (enteroCampo) {
		case Calendar.YEAR:
			diferencia = obtenerDiferenciaAnyos(fecha);
			break;
		case Calendar.MONTH:
			diferencia = obtenerDiferenciaMeses(fecha);
			break;
		case Calendar.DAY_OF_MONTH:
			diferencia /= 24;
		case Calendar.HOUR_OF_DAY:
			diferencia /= 60;
		case Calendar.MINUTE:
			diferencia /= 60;
		case Calendar.SECOND:
			diferencia /= 1000;
		}

		return diferencia;
	}

	/**
	 * Utilidades Estáticas
	 */

	public static String formatearCadenaCampo(String cadenaCampo) {
		return obtenerCadenaCampo(obtenerEnteroCampo(cadenaCampo));

	}

	public static int obtenerEnteroCampo(String cadenaCampo) {

		// "Annio" is accepted as another spelling of ANYO.
		if ("Annio".equalsIgnoreCase(cadenaCampo))
			cadenaCampo = ANYO;

		if (ANYO.equalsIgnoreCase(cadenaCampo))
			return Calendar.YEAR;

		if (MES.equalsIgnoreCase(cadenaCampo)) {
			return Calendar.MONTH;
		}
		if (DIA.equalsIgnoreCase(cadenaCampo)) {
			return Calendar.DAY_OF_MONTH;
		}
		if (HORA.equalsIgnoreCase(cadenaCampo)) {
			return Calendar.HOUR_OF_DAY;
		}
		if (MINUTO.equalsIgnoreCase(cadenaCampo)) {
			return Calendar.MINUTE;
		}
		if (SEGUNDO.equalsIgnoreCase(cadenaCampo)) {
			return Calendar.SECOND;
		}
		if (MILISEGUNDO.equalsIgnoreCase(cadenaCampo)) {
			return Calendar.MILLISECOND;
		}

		// -1 means the name was not recognised.
		return -1;
	}

	public static String obtenerCadenaCampo(int enteroCampo) {
		switch (enteroCampo) {
		case Calendar.YEAR:
			return ANYO;

		case Calendar.MONTH:
			return MES;

		case Calendar.DAY_OF_MONTH:
			return DIA;

		case Calendar.HOUR_OF_DAY:
			return HORA;

		case Calendar.MINUTE:
			return MINUTO;

		case Calendar.SECOND:
			return SEGUNDO;
		}

		// MILISEGUNDO and any other field give null.
		return null;
	}

	public void inicializar(String cadenaCampo) {
		inicializar(cadenaCampo, get(cadenaCampo));
	}

	/**
	 * Sets the field, then resets every finer field through SEGUNDO: month and day to 1, hour,
	 * minute and second to 0. Milliseconds are left as they are. Each call moves one field finer,
	 * and SEGUNDO or a field with no finer one ends the recursion.
	 */
	public void inicializar(String cadenaCampo, int valor) {
		set(cadenaCampo, valor);
		if (!SEGUNDO.equals(cadenaCampo)) {
			if (ANYO.equals(cadenaCampo)) {
				cadenaCampo = MES;
			} else if (MES.equals(cadenaCampo)) {
				cadenaCampo = DIA;
			} else if (DIA.equals(cadenaCampo)) {
				cadenaCampo = HORA;
			} else if (HORA.equals(cadenaCampo)) {
				cadenaCampo = MINUTO;
			} else if (MINUTO.equals(cadenaCampo)) {
				cadenaCampo = SEGUNDO;
			} else {
				return;
			}

			valor = 0;
			if ((MES.equals(cadenaCampo)) || (DIA.equals(cadenaCampo))) {
				valor = 1;
			}

			inicializar(cadenaCampo, valor);
		}
	}
	
	public String obtenerMes(String language){
		if (language.equalsIgnoreCase(LANGUAGE_SPANISH)){
			// get(MES) is 1-based, hence the -1. Any language other than spanish falls back to
			// English.
			return textMonth_Spanish[get(MES)-1];
		}
		return textMonth_English[get(MES)-1];
	}
	
	public String obtenerDiaDeLaSemana(String language){
		if (language.equalsIgnoreCase(LANGUAGE_SPANISH)){
			// DAY_OF_WEEK is 1 for Sunday, which is why both arrays start on Sunday.
			return textDay_Spanish[get(DAY_OF_WEEK)-1];
		}
		return textDay_English[get(DAY_OF_WEEK)-1];
	}
	
	
	public static String obtenerCadenaFechaActual() {
		return obtenerCadenaFechaActual(false);
	}

	/*
	 * Devuelve por defecto en formato yyyy-MM-dd
	 */
	public static String obtenerCadenaFechaActual(boolean tieneHora) {
		DateUTM fechaActual = new DateUTM(tieneHora);
		return fechaActual.obtenerCadena();
	}

	
	public static long obtenerTiempoFechaActual() {
		DateUTM fechaActual = new DateUTM();
		return fechaActual.getTimeInMillis();
	}

	/**
	 * 
	 * @param cadenaFechaYHora
	 *            - yyyy-MM-dd HH:mm:ss o yyyy-MM-dd
	 */
	public static Date getDate(String cadenaFechaYHora) throws Exception {
		DateUTM datePlus = null;
		// A null or empty string yields the current date with time zeroed.
		if (cadenaFechaYHora != null && !cadenaFechaYHora.equals("")) {
			datePlus = new DateUTM(cadenaFechaYHora);
		} else {
			datePlus = new DateUTM();
		}
		return datePlus.getTime();
	}
	
	/**
	 * Suma o resta el offset a la fecha referida
	 * @param nameTimeZone - El offset se obtiene del TimeZone con ese nombre, sin considerar el DST (Ejem. Europe/Madrid)
	 * @param toTimeZone - si es true suma el offset a la fecha del DateUTM, pero si es false la resta
	 */
	public DateUTM getDateWithOffset(String nameTimeZone, boolean toTimeZone){
		TimeZone tz = TimeZone.getTimeZone(nameTimeZone);
		return getDateWithOffset(tz.getRawOffset(), toTimeZone);
	}

	/**
	 * Suma o resta el offset a la fecha referida
	 * @param utc_hour - hora del offset positiva o negativa, ejem. -5
	 * @param utc_minute
	 * @param toTimeZone - si es true suma el offset a la fecha del DateUTM, pero si es false la resta
	 */
	public DateUTM getDateWithOffset(int utc_hour, int utc_minute, boolean toTimeZone){
		// Hours and minutes keep their own signs: -5 and 30 give -16,200,000 ms (-4:30). A
		// negative offset with minutes therefore needs both values negative.
		int millisecondesTimeZone = (utc_hour*3600*1000) + (utc_minute*60*1000);
		return getDateWithOffset(millisecondesTimeZone, toTimeZone);
	}

	public DateUTM getDateWithOffset(int millisecondsTimeZone, boolean toTimeZone){
		// The shift is measured against this object's zone, using raw offsets only, so DST is
		// ignored. For example, a target of +3,600,000 ms with an own zone of 0 adds 3,600
		// seconds. Anything below one second is dropped by the division.
		int millisecondsOffset = millisecondsTimeZone-getTimeZone().getRawOffset();
		if (!toTimeZone) millisecondsOffset = -millisecondsOffset;
		
		// The result carries tieneHora true and the default zone, whatever this object has.
		DateUTM dateOffset = new DateUTM(getTime());
		dateOffset.incrementar(SEGUNDO, millisecondsOffset/1000);
		return dateOffset;
	}


	/**
	 * Convierte la fecha en cadena de la zone del pais que corresponde (PAIS FUENTE)
	 * a la zona donde lo solicita (PAIS TELEFONO)
	 */
	public static Date convertDateToLocalePhone(String stringDateSource,SimpleDateFormat formater, String localeDateSource) throws ParseException {
		// Both offsets, including DST, are read at the current moment rather than at the parsed
		// date. Parsing failures propagate as ParseException.
		Date date = formater.parse(stringDateSource);
		System.out.println("Fecha en PAIS FUENTE: "+formater.format(date));
		
		Calendar calendarCountrySource = Calendar.getInstance(TimeZone.getTimeZone(localeDateSource));
		System.out.println("GMT PAIS FUENTE: "+(calendarCountrySource.get(Calendar.ZONE_OFFSET)
				+calendarCountrySource.get(Calendar.DST_OFFSET)));
		
		Calendar calendarLocalePhone = Calendar.getInstance();
		System.out.println("GMT PHONE: "+(calendarLocalePhone.get(Calendar.ZONE_OFFSET)
				+calendarLocalePhone.get(Calendar.DST_OFFSET)));
		
		Calendar calendarHourConvert = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		calendarHourConvert.setTime(date);
		calendarHourConvert.add(Calendar.MILLISECOND,-1*(calendarCountrySource.get(Calendar.ZONE_OFFSET)
														+calendarCountrySource.get(Calendar.DST_OFFSET)));
		System.out.println("Fecha en GMT: "+formater.format(calendarHourConvert.getTime()));
		
		calendarHourConvert.add(Calendar.MILLISECOND,(calendarLocalePhone.get(Calendar.ZONE_OFFSET)
														+calendarLocalePhone.get(Calendar.DST_OFFSET)));
		
		System.out.println("Fecha en Pais Telefeno: "+formater.format(calendarHourConvert.getTime()));
		date = calendarHourConvert.getTime();
		return date;
	}

}
