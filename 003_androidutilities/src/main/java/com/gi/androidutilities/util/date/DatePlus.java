package com.gi.androidutilities.util.date;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class DatePlus extends GregorianCalendar{
	public static final String ANYO="Anyo";
	public static final String MES="Mes";
	public static final String DIA="Dia";
	public static final String HORA="Hora";
	public static final String MINUTO="Minuto";
	public static final String SEGUNDO="Segundo";
	public static final String MILISEGUNDO="Milisegundo";
	
	public static final String LANGUAGE_SPANISH = "spanish";
	public static final String LANGUAGE_ENGLISH = "english";
	
	private boolean tieneHora;
	
	public static final String[] textMonth_Spanish = new String[]{
		"Enero","Febrero","Marzo","Abril","Mayo","Junio","Julio","Agosto","Septiembre","Octubre","Noviembre","Diciembre"
	};
	
	public static final String[] textMonth_English = new String[]{
		"January","February","March","April","May","June","July","August","September","October","November","December"
	};
	
	public static final String[] textDay_Spanish = new String[]{
		"Domingo","Lunes","Martes","Miércoles","Jueves","Viernes","Sabado"
	};
	
	public static final String[] textDay_English = new String[]{
		"Sunday","Monday","Tuesday","Wednesday","Thursday","Friday","Saturday"
	};

	public DatePlus(){
		this(false);
	}

	public DatePlus(boolean tieneHora){
		this(new GregorianCalendar().getTimeInMillis(), tieneHora);
	}
	
	public DatePlus(Date date){
		this(date.getTime());
	}
	
	public DatePlus(long milisegundos){
		this(milisegundos, true);
	}

	public DatePlus(long milisegundos, boolean tieneHora){
		this(milisegundos, tieneHora, null);
	}
	
	/**
	 * Constructor que recibe el nombre del timeZone 
	 * @param milisegundos
	 * @param tieneHora
	 * @param nameTimeZone puede ser un alias del timeZone (ejemplo "GMT") o el nombre completo (ejemplo "Europe/Paris")
	 */
	public DatePlus(long milisegundos, boolean tieneHora, String nameTimeZone){
		// The instant is set before setTieneHora so that a false flag clears the time of this
		// instant.
		super.setTimeInMillis(milisegundos);
		setTieneHora(tieneHora);
		if(nameTimeZone!=null){
			TimeZone tz = TimeZone.getTimeZone(nameTimeZone);
			setTimeZone(tz);
		}
	}

	public DatePlus(String cadenaFecha) throws Exception{
		this(cadenaFecha, null);
	}

	/**
	 * The time is taken from the date string only when no separate time is given. For "2011-04-19
	 * 14:00:00", characters from index 11 on give "14:00:00". The object starts with the time
	 * cleared, so a date-only string keeps midnight.
	 */
	public DatePlus(String cadenaFecha, String cadenaHora) throws Exception{
		this(false);
		if(cadenaHora==null && cadenaFecha.length()>11){
			cadenaHora=cadenaFecha.substring(11).trim();
		}
		updateFecha(cadenaFecha);
		updateHora(cadenaHora);
	}
	
	private void updateFecha(String cadenaFecha) throws Exception {
		if(cadenaFecha==null)
			throw new Exception("La fecha recibida es nula");
		if(cadenaFecha.length()<10)
			throw new Exception("La fecha recibida tiene una longitud menor a 10 caracteres");
		// The expected format is yyyy-MM-dd, with dashes at indexes 4 and 7.
		if(!"-".equals(cadenaFecha.substring(4,5)) || !"-".equals(cadenaFecha.substring(7,8)))
			throw new Exception("Los separadores de la fecha son incorrectos");
		set(ANYO, Integer.parseInt(cadenaFecha.substring(0,4)));
		set(MES, Integer.parseInt(cadenaFecha.substring(5,7)));
		set(DIA, Integer.parseInt(cadenaFecha.substring(8,10)));
	}

	private void updateHora(String cadenaHora) throws Exception {
		if(cadenaHora!=null){
			// The time must be HH:mm:ss or HH-mm-ss, with the same separator in both places.
			if(("-".equals(cadenaHora.substring(2,3)) && "-".equals(cadenaHora.substring(5,6))) || (":".equals(cadenaHora.substring(2,3)) && ":".equals(cadenaHora.substring(5,6)))){
				set(HORA, Integer.parseInt(cadenaHora.substring(0,2)));
				set(MINUTO, Integer.parseInt(cadenaHora.substring(3,5)));
				set(SEGUNDO, Integer.parseInt(cadenaHora.substring(6,8)));
				setTieneHora(true);
			}
			else
				throw new Exception("Los separadores de la hora son incorrectos");
		}
	}
	
	public DatePlus copiarFecha(){
		return (DatePlus)clone();
	}

	public boolean isTieneHora(){
		return tieneHora;
	}
	
	/**
	 * Clearing the flag zeroes hour, minute, second and millisecond. Setting it to true leaves the
	 * fields as they are.
	 */
	public void setTieneHora(boolean tieneHora){
		if(!tieneHora){
			set(HORA, 0);
			set(MINUTO, 0);
			set(SEGUNDO, 0);
			set(MILISEGUNDO, 0);
		}
		this.tieneHora = tieneHora;
	}

	/**
	 * Calendar months are zero-based, so MES is read one higher and written one lower (April is 4
	 * here and 3 in Calendar). incrementar and decrementar work on the raw field, so no shift is
	 * needed there.
	 */
	public int get(String cadenaCampo){
		int valor=super.get(obtenerEnteroCampo(cadenaCampo));
		if(MES.equals(cadenaCampo))
			valor++;
		return valor;
	}

	/**
	 * Month, day, hour, minute and second are padded to two digits, so 4 becomes "04". The year is
	 * not padded.
	 */
	public String getCadenaCampo(String cadenaCampo){
		int valorCampo=get(cadenaCampo);
		String valorString=String.valueOf(valorCampo);
		if((MES.equals(cadenaCampo) || DIA.equals(cadenaCampo) || HORA.equals(cadenaCampo) || MINUTO.equals(cadenaCampo) || SEGUNDO.equals(cadenaCampo)) && valorCampo<=9)
			valorString="0"+valorCampo;
		return valorString;
	}

	public void set(String cadenaCampo, int valor){
		if(MES.equals(cadenaCampo))
			valor--;
		super.set(obtenerEnteroCampo(cadenaCampo), valor);
	}

	public String obtenerCadena(){
		String cadenaFormatoFecha;
		if(tieneHora)
			cadenaFormatoFecha = "yyyy-MM-dd HH:mm:ss";
		else
			cadenaFormatoFecha = "yyyy-MM-dd";
		return obtenerCadena(cadenaFormatoFecha);
	}

	public String obtenerCadenaFormatoStandarGreendwith(){
		// The "+00:00" suffix is literal text, so the time itself is formatted in GMT.
		SimpleDateFormat formatoFecha=new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'.00+00:00'");
		formatoFecha.setTimeZone(TimeZone.getTimeZone("GMT"));
		return obtenerCadena(formatoFecha);
	}

	public String obtenerCadena(String cadenaFormatoFecha){
		SimpleDateFormat formatoFecha=new SimpleDateFormat(cadenaFormatoFecha);
		formatoFecha.setTimeZone(getTimeZone());
		return obtenerCadena(formatoFecha);
	}

	/**
	 * The output uses the formatter's own time zone, not the zone of this calendar.
	 */
	public String obtenerCadena(SimpleDateFormat formatoFecha){
		return formatoFecha.format(super.getTime());
	}

	public boolean esFechaCorrecta(){
		// A strict copy throws on fields that the lenient calendar would carry over, such as
		// February 30.
		DatePlus copia=copiarFecha();
		copia.setLenient(false);
		try{
			return esIgual(copia);
		}catch(IllegalArgumentException e){
			return false;
		}
	}
	
	/**
	 * The time is compared only when both dates carry it. Milliseconds are never compared.
	 */
	public boolean esIgual(DatePlus fecha){
		boolean esIgual=true;
		if(get(ANYO)==fecha.get(ANYO) && get(MES)==fecha.get(MES) && get(DIA)==fecha.get(DIA)){
			if(this.tieneHora && fecha.tieneHora){
				if(get(HORA)!=fecha.get(HORA) || get(MINUTO)!=fecha.get(MINUTO) || get(SEGUNDO)!=fecha.get(SEGUNDO))
					esIgual=false;
			}
		}
		else
			esIgual=false;
		return esIgual;
	}

	public boolean esMenor(DatePlus fecha){
		return fecha.esMayor(this);
	}

	/**
	 * The time is compared only when both dates carry it. In that case milliseconds decide a tie
	 * on seconds.
	 */
	public boolean esMayor(DatePlus fecha){
		boolean esMayor=false;
		if(get(ANYO)>fecha.get(ANYO))
			esMayor = true;
		else if(get(ANYO)==fecha.get(ANYO)){
			if(get(MES)>fecha.get(MES))
				esMayor = true;
			else if(get(MES)==fecha.get(MES)){
				if(get(DIA)>fecha.get(DIA))
					esMayor = true;
				else if(get(DIA)==fecha.get(DIA) && tieneHora && fecha.tieneHora){
					if(get(HORA)>fecha.get(HORA))
						esMayor = true;
					else if(get(HORA)==fecha.get(HORA)){
						if(get(MINUTO)>fecha.get(MINUTO))
							esMayor = true;
						else if(get(MINUTO)==fecha.get(MINUTO)){
							if(get(SEGUNDO)>fecha.get(SEGUNDO))
								esMayor = true;
							else if(get(SEGUNDO)==fecha.get(SEGUNDO))
								if(get(MILISEGUNDO)>fecha.get(MILISEGUNDO))
									esMayor = true;
						}
					}
				}
			}
		}
		return esMayor;
	}
	
	public void decrementar(String cadenaCampo){
		decrementar(cadenaCampo, 1);
	}

	public void decrementar(String cadenaCampo, int cantidad){
		int enteroCampo=obtenerEnteroCampo(cadenaCampo);
		super.set(enteroCampo, super.get(enteroCampo)-cantidad);
	}

	public void incrementar(String cadenaCampo){
		incrementar(cadenaCampo, 1);
	}

	public void incrementar(String cadenaCampo, int cantidad){
		int enteroCampo=obtenerEnteroCampo(cadenaCampo);
		super.set(enteroCampo, super.get(enteroCampo)+cantidad);
	}

	/**
	 * This counts whole years from fecha up to this date by adding one more year to a new copy
	 * each time. It returns 0 when this date is not later.
	 */
	public int obtenerDiferenciaAnyos(DatePlus fecha){
		int diferenciaAnyos=0;
		DatePlus fechaAux=fecha.copiarFecha();
		fechaAux.incrementar(ANYO);
		while(esMayor(fechaAux) || esIgual(fechaAux)){
			diferenciaAnyos++;
			fechaAux=fecha.copiarFecha();
			fechaAux.incrementar(ANYO, diferenciaAnyos+1);
		}
		return diferenciaAnyos;
	}

	public int obtenerDiferenciaMeses(DatePlus fecha){
		int diferenciaAnyos=obtenerDiferenciaAnyos(fecha);
		int diferenciaMeses=diferenciaAnyos*12;
		DatePlus fechaAux=fecha.copiarFecha();
		// Starting from the whole years avoids stepping month by month through the entire span.
		fechaAux.incrementar(MES, diferenciaMeses+1);
		while(esMayor(fechaAux) || esIgual(fechaAux)){
			diferenciaMeses++;
			fechaAux=fecha.copiarFecha();
			fechaAux.incrementar(MES, diferenciaMeses+1);
		}
		return diferenciaMeses;
	}

	public int obtenerDiferenciaDias(DatePlus fecha){
		int diferenciaDias=0;
		DatePlus fechaAux=fecha.copiarFecha();
		fechaAux.incrementar(DIA);
		while(esMayor(fechaAux) || esIgual(fechaAux)){
			diferenciaDias++;
			fechaAux.incrementar(DIA);
		}
		return diferenciaDias;
	}

	public int obtenerDiferenciaSemanas(DatePlus fecha){
		int numDias=obtenerDiferenciaDias(fecha);
		// Integer division gives whole weeks: 20 days make 2.
		return numDias/7;
	}

	public long obtenerDiferencia(String cadenaCampo, DatePlus fecha){
		long diferencia=super.getTimeInMillis()-fecha.getTimeInMillis();
		int enteroCampo=obtenerEnteroCampo(cadenaCampo);
		switch(enteroCampo){
		case Calendar.YEAR:
			diferencia=obtenerDiferenciaAnyos(fecha);
		break;
		case Calendar.MONTH:
			diferencia=obtenerDiferenciaMeses(fecha);
		break;
		// The cases fall through on purpose. A day divides the millisecond difference by 24, 60,
		// 60 and 1000 in turn, so 90000000 ms gives 1 day. Year and month use the stepping
		// counters instead.
		case Calendar.DAY_OF_MONTH:
			diferencia/=24;
		case Calendar.HOUR_OF_DAY:
			diferencia/=60;
		case Calendar.MINUTE:
			diferencia/=60;
		case Calendar.SECOND:
			diferencia/=1000;
		break;
		default:
			//Si el campo no existe se devuelve el valor millisegundos
		}
		return diferencia;
	}

	public static String formatearCadenaCampo(String cadenaCampo){
		return obtenerCadenaCampo(obtenerEnteroCampo(cadenaCampo));
	}

	/**
	 * Matching ignores case, and "Annio" is accepted as an alias of ANYO. An unknown name gives
	 * -1.
	 */
	public static int obtenerEnteroCampo(String cadenaCampo){
		if("Annio".equalsIgnoreCase(cadenaCampo))
			cadenaCampo=ANYO;
		if(ANYO.equalsIgnoreCase(cadenaCampo))
			return Calendar.YEAR;
		else if(MES.equalsIgnoreCase(cadenaCampo))
			return Calendar.MONTH;
		else if(DIA.equalsIgnoreCase(cadenaCampo))
			return Calendar.DAY_OF_MONTH;
		else if(HORA.equalsIgnoreCase(cadenaCampo))
			return Calendar.HOUR_OF_DAY;
		else if(MINUTO.equalsIgnoreCase(cadenaCampo))
			return Calendar.MINUTE;
		else if(SEGUNDO.equalsIgnoreCase(cadenaCampo))
			return Calendar.SECOND;
		else if(MILISEGUNDO.equalsIgnoreCase(cadenaCampo))
			return Calendar.MILLISECOND;

		return -1;
	}

	public static String obtenerCadenaCampo(int enteroCampo){
		switch(enteroCampo){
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
		// Milliseconds have no name here, so they also give null.
		return null;
	}

	public void inicializar(String cadenaCampo){
		inicializar(cadenaCampo, get(cadenaCampo));
	}
	
	/**
	 * Every smaller field down to seconds is reset. Month and day reset to 1, the others to 0, and
	 * milliseconds are left as they are. For example, inicializar(MES, 4) gives April 1 at
	 * 00:00:00.
	 */
	public void inicializar(String cadenaCampo, int valor){
		set(cadenaCampo, valor);
		if(!SEGUNDO.equals(cadenaCampo)){
			if(ANYO.equals(cadenaCampo))
				cadenaCampo=MES;
			else if(MES.equals(cadenaCampo))
				cadenaCampo=DIA;
			else if(DIA.equals(cadenaCampo))
				cadenaCampo=HORA;
			else if(HORA.equals(cadenaCampo))
				cadenaCampo=MINUTO;
			else if(MINUTO.equals(cadenaCampo))
				cadenaCampo=SEGUNDO;
			else
				return;
			int valorInicial=0;
			if(MES.equals(cadenaCampo) || DIA.equals(cadenaCampo))
				valorInicial=1;
			inicializar(cadenaCampo, valorInicial);
		}
	}
	
	/**
	 * get(MES) is 1-based, hence the -1 index.
	 */
	public String obtenerMes(String language) {
		if(language.equalsIgnoreCase(LANGUAGE_SPANISH))
			return textMonth_Spanish[get(MES)-1];
		else
			return textMonth_English[get(MES)-1];
	}
	
	/**
	 * The int overload of get returns Calendar.DAY_OF_WEEK, where Sunday is 1. This matches the
	 * arrays, which start on Sunday.
	 */
	public String obtenerDiaDeLaSemana(String language) {
		if(language.equalsIgnoreCase(LANGUAGE_SPANISH))
			return textDay_Spanish[get(Calendar.DAY_OF_WEEK)-1];
		else
			return textDay_English[get(Calendar.DAY_OF_WEEK)-1];
	}
	
	public static String obtenerCadenaFechaActual(){
		return obtenerCadenaFechaActual(false);
	}
	
	public static String obtenerCadenaFechaActual(boolean tieneHora){
		DatePlus fechaActual=new DatePlus(tieneHora);
		return fechaActual.obtenerCadena();
	}
	
	public static long obtenerTiempoFechaActual(){
		DatePlus fechaActual=new DatePlus();
		return fechaActual.getTimeInMillis();
	}
	
	/**
	 * A null or empty string gives today's date with the time cleared.
	 */
	public static Date getDate(String cadenaFechaYHora) throws Exception{
		DatePlus datePlus = null;
		if(cadenaFechaYHora!=null && !cadenaFechaYHora.equals(""))
			datePlus = new DatePlus(cadenaFechaYHora);
		else
			datePlus = new DatePlus();
		
		return datePlus.getTime();
	}
	
	/**
	 * Método que transforma la fecha a la zona del parametro. 
	 * Ejemplo Estamos en Francia: 
	 * En este punto: getDate = 19/04/2011 a las 14:00 en Francia.
	 * Al aplicar esta función con timeZone "GMT-01:00" -> getDate = 19/04/2011 a las 12:00
	 * @param nameTimeZone lo acepta de formato "GMT+01:00"
	 * @return new DatePlus con los nuevos valores
	 */
	public DatePlus getDateWithOffset(String nameTimeZone, boolean toTimeZone){
		TimeZone tz = TimeZone.getTimeZone(nameTimeZone);
		return getDateWithOffset(tz.getRawOffset(), toTimeZone);
	}
	
	/**
	 * Método que transforma la fecha a la zona del parametro. 
	 * @param utc_hour horas de la zona respecto a UTC
	 * @param utc_minute minutos de la zona respecto a UTC
	 * @return new DatePlus con los nuevos valores
	 */
	public DatePlus getDateWithOffset(int utc_hour, int utc_minute, boolean toTimeZone){
		// For example, 5 hours and 30 minutes give 19800000 ms.
		int millisecondesTimeZone = utc_hour * 3600000 + utc_minute * 60000;
		return getDateWithOffset(millisecondesTimeZone, toTimeZone);
	}
	
	/**
	 * Método que transforma la fecha a la zona del parametro. 
	 * @param millisecondsTimeZone en millisegundos
	 * @return new DatePlus con los nuevos valores
	 */
	public DatePlus getDateWithOffset(int millisecondsTimeZone, boolean toTimeZone){
		// The shift is relative to this calendar's own raw offset, so daylight saving time is not
		// counted. With a target of 7200000 and an own offset of 3600000, the copy moves forward
		// 3600 seconds, or backward when toTimeZone is false.
		int millisecondsOffset = millisecondsTimeZone - getTimeZone().getRawOffset();
		if(!toTimeZone) // Si se dice que la fecha actual ya no se encuentra en el espacio horario, se restan los millisegundos.
			millisecondsOffset = -millisecondsOffset;
		DatePlus dateOffset = new DatePlus(getTime());
		// Seconds are added in one step, and the lenient calendar carries any overflow into
		// minutes, hours and days.
		dateOffset.incrementar(SEGUNDO, millisecondsOffset/1000);
		return dateOffset;
	}
	
	/**
	 * Both zone offsets include DST and are read at the current instant, not at the parsed date.
	 * The parsed time is first moved back by the source offset to reach GMT, then forward by the
	 * phone's offset.
	 */
	public static Date convertDateToLocalePhone(String stringDateSource, SimpleDateFormat formater, String localeDateSource) throws ParseException{
		// Extraer a fecha.
		Date date = formater.parse(stringDateSource);
		System.out.println("Fecha en PAIS FUENTE: "+formater.format(date));
		// Extraer el GMT del pais fuente.
		Calendar calendarCountrySource = Calendar.getInstance(TimeZone.getTimeZone(localeDateSource));
		System.out.println("GMT PAIS FUENTE: "+(calendarCountrySource.get(Calendar.ZONE_OFFSET)+calendarCountrySource.get(Calendar.DST_OFFSET)));
		// Extrae el GMT del telefono.
		Calendar calendarLocalePhone = Calendar.getInstance();
		System.out.println("GMT PHONE: "+(calendarLocalePhone.get(Calendar.ZONE_OFFSET)+calendarLocalePhone.get(Calendar.DST_OFFSET)));
		// Coger la fecha en GMT.
		Calendar calendarHourConvert = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		calendarHourConvert.setTime(date);
		calendarHourConvert.add(Calendar.MILLISECOND, -1*(calendarCountrySource.get(Calendar.ZONE_OFFSET)+calendarCountrySource.get(Calendar.DST_OFFSET)));
		System.out.println("Fecha en GMT: "+formater.format(calendarHourConvert.getTime()));
		// Transformar a la hora del pais donde esta el telefono.
		calendarHourConvert.add(Calendar.MILLISECOND, (calendarLocalePhone.get(Calendar.ZONE_OFFSET)+calendarLocalePhone.get(Calendar.DST_OFFSET)));
		System.out.println("Fecha en Pais Telefeno: "+formater.format(calendarHourConvert.getTime()));
		// Extraer solucion
		date = calendarHourConvert.getTime();
		return date;
	}
	
}
