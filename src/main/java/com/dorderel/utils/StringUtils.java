/*
 * Static helpers used across the app: null-tolerant string tests and slicing, date parsing and
 * formatting through a new SimpleDateFormat per call, hour arithmetic in an H.MM form where the
 * digits after the point count minutes, invoice totals built on that hour form, link and code-pair
 * parsing, hex and SHA-256 encoding, and a bitmap-to-bit-set conversion. Many methods return null,
 * zero or the input unchanged on null or unparsable input instead of throwing. The only shared
 * state is the static DecimalFormat used by formatHour. The hour helpers chain: getNumHoras feeds
 * procesaFacturaBidea, and formatNumHours runs toBase100, toBase60 and formatHour in turn.
 */
package com.dorderel.utils;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;

import com.dorderel.models.Contacto;
import com.dorderel.models.Factura;
import com.dorderel.models.pci.IEquipo;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public final class StringUtils {
    /**
     * Pattern keeps at least two integer digits and exactly two decimals; the separator comes from
     * the default locale, so 1.45 prints as "01.45" or "01,45".
     */
    private static DecimalFormat df=new DecimalFormat("00.00"); 
    /**
     * Only null and the zero-length string count as empty; a string of spaces does not.
     */
    public static boolean isEmpty(String s){
        if(s == null) 
        	return true;
        return s.equalsIgnoreCase("");
    }
    /**
     * Case-insensitive equality in which two nulls are equal and a null never equals a non-null.
     */
    public static boolean isEquals(String s1, String s2){
    	if(s1 == null && s2 == null) return true;
    	if(s1 != null && s2 == null) return false;
    	if(s1 == null && s2 != null) return false;
    	
    	return s1.equalsIgnoreCase(s2);
    }
    /**
     * Case-sensitive ordering that puts null before any string and treats two nulls as equal.
     */
    public static int compare(String s1, String s2){
    	if(s1 == null && s2 == null) return 0;
    	if(s1 != null && s2 == null) return 1;
    	if(s1 == null && s2 != null) return -1;

    	return s1.compareTo(s2);    	
    }
    public static int length(String s){
    	return (s==null ? 0 : s.length());
    }
    /**
     * Joins s1 and s2 with text between them; a null side returns the other side alone without the
     * separator, and two nulls give null.
     */
    public static String concat(String s1, String s2, String text){
    	if(s1==null) return s2;
    	if(s2==null) return s1;
    	if(text==null) return s1 + s2;
    	return s1 + text + s2;
    }
    public static Date parseDate(String s){
    	return parseDate(s, "yyyy-MM-dd HH:mm:ss"); 
    }
    public static Date parseDate(String s, String format){
    	if (isEmpty(s)) return null;
    	
    	try {
    		//Quitamos los milisegundos si los hubiera
    		int pos = s.indexOf(".");
    		// pos > 0 leaves a leading dot alone; any later dot cuts everything after it, whatever
    		// the format, so a format that itself contains dots would lose its tail.
    		if (pos > 0) s = s.substring(0, pos);
    		
    		SimpleDateFormat dateFormat = new SimpleDateFormat(format);
    		// A bad pattern, a null format and unparsable text all land in the catch, so callers
    		// only ever see a Date or null.
    		return dateFormat.parse(s);
    	} catch (Exception e) {
    		return null;
    	}
    }
    
    public static String[] getContactosFriendlyList(List<Contacto> listContactos) {
    	return getContactosFriendlyList(listContactos, false);
    }
    
    public static String[] getContactosFriendlyList(List<Contacto> listContactos, boolean soloEmail) {
    	return getContactosFriendlyList(listContactos, soloEmail, false);
    }
    
    /**
     * A null list gives null, while an empty list gives an empty array.
     */
    public static String[] getContactosFriendlyList(List<Contacto> listContactos, boolean soloEmail, boolean mostrarTelefono) {
    	if (listContactos == null) return null;
    	
    	List<String> list = new ArrayList<String>();
    	for (int i = 0; i < listContactos.size(); i++) {
    		Contacto c = listContactos.get(i);
    		if (!soloEmail) {
				String texto = "";
				// Without a name the text starts with a single space, so the extras that follow
				// begin after two spaces.
				if (!isEmpty(c.getNombre())) texto = c.getNombre();
				else texto = " ";
				if (!isEmpty(c.getPiso())) texto += " " + c.getPiso();
				if (!isEmpty(c.getCargo())) texto += " (" + c.getCargo() + ")";
				// The first phone is shown only when mostrarTelefono is set, while the second
				// phone is appended whenever it is present.
				if (!isEmpty(c.getTelefono()) && mostrarTelefono) texto += " - " + c.getTelefono();
				if (!isEmpty(c.getTelefono2())) texto += " - " + c.getTelefono2();
				
				list.add(texto);
			} else {
				// Contacts without an email are skipped, so in this mode the array can be shorter
				// than the input list.
				if (!isEmpty(c.getEmail())) list.add(c.getEmail());
			}
		}
    	String[] ret = new String[list.size()];
    	list.toArray(ret);
    	
    	return ret;
    }
    
	/**
	 * Left-pads with zeros up to lon characters: "42" with 5 gives "00042"; longer strings are
	 * left as they are and null gives lon zeros.
	 */
	public static String zeroFill( String str, int lon ) {
		
		String s = (str == null ? "" : str);
		while (s.length() < lon){
			 s = "0" + s;
		}
		return s;
	}

	/**
	 * Unparsable text gives 0.0 just like null; Double.parseDouble expects a dot as decimal
	 * separator whatever the locale.
	 */
	public static double toDouble( String s ) {
		if (s == null) return 0.0;
		double result = 0.0;
		try {
			result = Double.parseDouble(s);
		} catch(Exception ex) {}
		return (result);
	}

	/**
	 * Uses the device locale, so the decimal separator may be a comma; 1.5 with 2 decimals gives
	 * "1.50" or "1,50".
	 */
	public static String formatDouble (double val, int decimals ) {
		return String.format(Locale.getDefault(), "%." + String.valueOf( decimals) + "f", val);
	}
	
	/**
	 * Returns the span as whole hours plus leftover minutes divided by 100, so 1 h 30 min gives
	 * 1.30, not 1.5; seconds are dropped and a null date gives 0.0.
	 */
	public static double getNumHoras (Date hd, Date hh) {
		double h = 0.0;
		if (hd != null && hh != null) {
			long duracion = hh.getTime() - hd.getTime();
			long segundos= duracion/1000;
			long minutos=segundos/60;
			long horas=  minutos/60;
			long Minutos= minutos%60;
			long segundos2= segundos%60;
			h = Double.valueOf(Long.valueOf(horas).doubleValue() + Long.valueOf(Minutos).doubleValue()/100);
		}
		
		return h;
	}
	
	/**
	 * Whole minutes from desde to hasta; negative when hasta comes first.
	 */
	public static long minutosEntreDosFechas(Date desde, Date hasta) {
		return (hasta.getTime() - desde.getTime()) / 60000;
	}

	/**
	 * Returns kilometres, since Location.distanceTo measures in metres; any coordinate exactly
	 * equal to zero is treated as unset and gives 0.0, as does any exception.
	 */
	public static double getDistanceTo(double latitud, double longitud, double lat, double lon) {
		if (latitud == 0.0 || longitud == 0 || lat == 0.0 || lon == 0.0) return 0.0;
		float f = 0.0f;
		
		try {
			Location locationA = new Location("");
			locationA.setLatitude(latitud);
			locationA.setLongitude(longitud);

			Location locationB = new Location("");
			locationB.setLatitude(lat);
			locationB.setLongitude(lon);
			
			f = locationB.distanceTo(locationA);
		} catch (Exception e) {
			return 0.0;
		}
		return f / 1000; 
	}
	
	/**
	 * Copies src into a new array concat slots longer; the extra slots stay null.
	 */
	public static String[] resizeArray(String[] src, int concat) {
		String[] array = new String[src.length + concat];
		System.arraycopy(src, 0, array, 0, src.length);
		return array;
	}

	/**
	 * The divisions by 60, 3600 and 86400 make each unit of the argument one second; 90061 gives
	 * 1501 minutes (1 after %60), 25 hours (1 after %24) and 1 day, ending as "25 horas, 1
	 * minuto".
	 */
	public static String formateaTiempo(long milis) {
	    long minutes = milis / 60;
	    minutes = (minutes >= 60) ? minutes % 60 : minutes;
	    long hours = milis / 60 / 60;
	    hours = (hours >= 24) ? hours % 24 : hours;
	    long days = milis / 60 / 60 / 24;
	    // Adding the days back as hours undoes the %24 above, so the text shows total hours and
	    // never days.
	    hours += (days * 24);
	    return String.format("%d hora%s, %d minuto%s", hours, (hours == 1 ? "" : "s"), minutes, (minutes == 1 ? "" : "s"));
	} 
	
	/**
	 * Keeps at most longitud leading characters; null passes through.
	 */
	public static String left(String s, int longitud) {
		if (s == null) return s;
		if (s.length() > longitud) return s.substring(0, longitud);
		return s;
	}
	
	/**
	 * right("abcdef", 4) starts at index 2 and gives "cdef"; shorter strings and null pass
	 * through.
	 */
	public static String right(String s, int longitud) {
		if (s == null) return s;
		if (s.length() > longitud) {
			int startIndex = s.length()-longitud;
			return s.substring(startIndex);
		}
		return s;
	}
	
	/**
	 * When startIndex is at or past the end the whole string comes back, not an empty one.
	 */
	public static String substring(String s, int startIndex) {
		if (s == null) return s;
		if (s.length() > startIndex) 
			return s.substring(startIndex);
			
		return s;
	}
	
	/**
	 * Takes element 0 of each row; an empty row would throw ArrayIndexOutOfBoundsException.
	 */
	public static String[] ListToSingleArray(List<String[]> listItems) {
    	String[] result = new String[listItems.size()];
		for (int i = 0; i < listItems.size(); i++){
	    	result[i] = listItems.get(i)[0];
    	}
		
		return result;
    }
	
	/**
	 * Fixed day/month/year pattern with slashes; unlike parseDate it does not cut anything after a
	 * dot.
	 */
	public static Date parseDateDDMMYYY(String s) {
	    	if (isEmpty(s)) return null;
	    	
	    	try {
	    		SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
	    		return dateFormat.parse(s);
	    	} catch (Exception e) {
	    		return null;
	    	}
	 }
	    
	/**
	 * Every field is fixed-width, so for four-digit years these 14-digit keys sort as strings in
	 * time order; the device time zone is used.
	 */
	public static String getKeyFromDate(Date date) {
		DateFormat texto = null;
		StringBuilder key = new StringBuilder("");
		// The key joins year, month, day of month, hour, minutes and seconds in that order:
		// yyyy MM dd HH mm ss.
		texto = new SimpleDateFormat("yyyy");
		key.append(texto.format(date));
		texto = new SimpleDateFormat("MMdd");
		key.append(texto.format(date));
		texto = new SimpleDateFormat("HHmm");
		key.append(texto.format(date));
		texto = new SimpleDateFormat("ss");
		key.append(texto.format(date));
		
		return key.toString();
	}
	
	/**
	 * Formats the current moment with the given pattern.
	 */
	public static String getStringDate(String format) {
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		return sdf.format(new Date());
	}
	
	public static String getStringDate(String format, Date date) {
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		return sdf.format(date);
	}
	
	public static String getStringDate(Date date) {
		return getStringDate(date, null);
	}
	
	/**
	 * Day/month/year text, or vacio when date is null; the one-argument overload passes null for
	 * vacio.
	 */
	public static String getStringDate(Date date, String vacio) {
		if (date == null) return vacio;
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
		return sdf.format(date);
	}
	
	public static String getStringDateTime(Date date) {
		if (date == null) return null;
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
		return sdf.format(date);
	}
    
    /**
     * Case-insensitive substring test; a null s gives false, but a null t throws.
     */
    public static boolean contains(String s, String t) {
		return (s==null ? false : s.toLowerCase().contains(t.toLowerCase()));
	}
    
    /**
     * Reads the code from "code - description" text: no dash means the whole text is the code, a
     * leading dash gives null, otherwise left(s, pos - 1) drops the dash and the character before
     * it and trims; for "0012 - Caldera" the dash is at 5 and the result is "0012".
     */
    public static String getCodeFromPairString(String s) {
    	//Buscamos el guión
    	if (isEmpty(s)) return null;
    	
    	int pos = s.indexOf("-");
    	if (pos < 0) return s;
    	if (pos == 0) return null;
    	
    	return left(s, pos - 1).trim(); 
    }
    
    /**
     * Keeps the first two dash-separated pieces, so "AB-12-extra" gives "AB-12"; "AB-" gives null
     * because split drops trailing empty pieces.
     */
    public static String getMatriculaVehiculoFromText(String s) {
    	if (isEmpty(s)) return null;
    	if (!contains(s, "-")) return null;
    	String[] partes = s.split("-");
    	if (partes == null || partes.length <= 1) return null;
    	return (partes[0] + "-" + partes[1]).trim();
    }
    
    /**
     * First index whose entry equals item ignoring case, or -1; null entries never match since
     * item is non-null.
     */
    public static int getItemArrayPosition(String[] array, String item) {
    	if (array == null  || item == null) return -1;
    	
    	for (int i = 0; i < array.length; i++) {
			if (isEquals(array[i], item))
				return i;
		}
    	return -1;
    }
    
    /**
     * Like getItemArrayPosition, but compares only the code part of each "code - description"
     * entry.
     */
    public static int getItemPairArrayPosition(String[] array, String item) {
    	if (array == null || item == null) return -1;
    	
    	for (int i = 0; i < array.length; i++) {
			if (isEquals(getCodeFromPairString(array[i]), item))
				return i;
		}
    	return -1;
    }
    public static String noNull(String s){
    	return noNull(s, "");
    }
    /**
     * Returns s2 only when s1 is null; an empty s1 is kept.
     */
    public static String noNull(String s1, String s2){
    	if(s1 == null)
    		return s2;
    	return s1;
    }
	
	/**
	 * Computes the amount for one job from the invoice flags and the time between hd and hh;
	 * tarifa 1 charges labour only, any other tarifa first adds maintenance, materials and travel
	 * and then labour. A null invoice gives 0.0.
	 */
	public static double procesaFacturaBidea(Factura f, Date hd, Date hh, int tarifa) {
		double cobrar = 0.0;
		
		
		double h = getNumHoras(hd, hh);
		boolean esDesplazamiento = false;
		//Facturacion por tiempo
		if (tarifa == 1) {
			// Travel needs a positive quantity, its flag and a positive price; under tarifa 1 it
			// only marks the case and adds no price.
			boolean condiciones = (f != null && f.getCantidadDesplazamiento() > 0 && f.isFacturarDesplazamiento() && f.getPrecioDesplazamiento() > 0);
			if (condiciones) esDesplazamiento = true;
			
			//Si se trata de una factura de desplazamiento se descuenta una hora
			condiciones = (f != null && f.isFacturarHoras() && (h > 1.0 || !esDesplazamiento));
			// With travel, labour needs more than one hour because that hour is taken off first;
			// without travel any duration, even zero, is charged.
			if (condiciones) {
				if (esDesplazamiento) h = h - 1.0;
				
				int horas = (int) h;
				double decimal = h - (double) horas;
				double periodo = 1.0;
				// The minutes part (H.MM fraction) picks how much of one more hourly price is
				// added: below 0.15 a quarter, above 0.15 and below 0.30 a half, otherwise a whole
				// price; 2.10 at price 40 gives 2*40 + 40/4 = 90.
				if (decimal < 0.15) periodo = 4.0;
				else if (decimal > 0.15 && decimal < 0.3) periodo = 2.0;
				
				double horastotales = horas * f.getPrecioManoObra() + (f.getPrecioManoObra()) / periodo;
				cobrar = horastotales;
			}
		} else {
			//Primero sumamos si hay importe de mto
			if (f != null && f.isFacturarMto() && f.getImporteMto() > 0) {
				cobrar += f.getImporteMto();
			}
			
			//Sumamos si hay importe de materiales
			if (f != null && f.isFacturarMaterial()) {
				cobrar += f.getTotalMateriales();
			}
			
			// In this branch travel also adds its price once.
			boolean condiciones = (f != null && f.getCantidadDesplazamiento() > 0 && f.isFacturarDesplazamiento() && f.getPrecioDesplazamiento() > 0);
			if (condiciones) {
				cobrar += f.getPrecioDesplazamiento();
				esDesplazamiento = true;
			}
			//Si se trata de una factura de desplazamiento se descuenta una hora
			condiciones = (f != null && f.isFacturarHoras() && (h > 1.0 || !esDesplazamiento));
			// Same labour rule as the tarifa 1 branch, added on top of the amounts summed so far.
			if (condiciones) {
				if (esDesplazamiento) h = h - 1.0;
				
				int horas = (int) h;
				double decimal = h - (double) horas;
				double periodo = 1.0;
				if (decimal < 0.15) periodo = 4.0;
				else if (decimal > 0.15 && decimal < 0.3) periodo = 2.0;
				
				double horastotales = horas * f.getPrecioManoObra() + (f.getPrecioManoObra()) / periodo;
				cobrar += horastotales;
			}
		}
		return cobrar;
	}

	/**
	 * For a link containing "linmovart" in any case, returns the last three "/"-separated
	 * segments; fewer than four segments, or a last segment that is not an integer, gives null.
	 */
	public static String[] parseEpsilonMovLink(String link) {
		if (isEmpty(link)) return null;
		
		if (contains(link, "linmovart")) {
			String[] parametros = link.split("/");
			if (parametros != null && parametros.length >= 4) {
				String[] result = new String[3];
				try {
					result[0] = parametros[parametros.length - 3];
					result[1] = parametros[parametros.length - 2];
					result[2] = parametros[parametros.length - 1];
					// Parsed only as a check; a NumberFormatException lands in the catch and
					// yields null.
					Integer.valueOf(result[2]);
					
					return result;
				} catch (Exception ex) {
					return null;
				}
				
			}
		}
		
		return null;
	}
	
	/**
	 * Same as parseEpsilonMovLink, but returns the last four segments and requires both of the
	 * last two to be integers.
	 */
	public static String[] parseEpsilonMovLink2(String link) {
		if (isEmpty(link)) return null;
		
		if (contains(link, "linmovart")) {
			String[] parametros = link.split("/");
			if (parametros != null && parametros.length >= 4) {
				String[] result = new String[4];
				try {
					result[0] = parametros[parametros.length - 4];
					result[1] = parametros[parametros.length - 3];
					result[2] = parametros[parametros.length - 2];
					result[3] = parametros[parametros.length - 1];
					Integer.valueOf(result[2]);
					Integer.valueOf(result[3]);
					return result;
				} catch (Exception ex) {
					return null;
				}
				
			}
		}
		
		return null;
	}
	
	/**
	 * Decimal hours to H.MM: 1.75 gives 1 + 0.75*60/100 = 1.45; the final division is by a float,
	 * so the rounded value carries float precision.
	 */
	public static double toBase60(double horas) {
		int horasinteger = (int) horas;
		double horasdecimal = horas - (double) horasinteger;
		double tiempoDecimal = (double)horasinteger + horasdecimal * 60 / 100;
		
		return Math.round(tiempoDecimal * 100) / 100.0F;
	}
	
	/**
	 * Reverse of toBase60 without rounding: 1.45 gives 1 + 0.45/0.60 = 1.75.
	 */
	public static double toBase100(double horas) {
		int horasinteger = (int) horas;
		double horasdecimal = horas - (double) horasinteger;
		double horas100 = horasdecimal / 0.60;
		
		return (double)horasinteger + horas100;
	}
	
	/**
	 * Text after the first occurrence of escapar, skipping one character past its start, so a
	 * longer escapar leaves its remaining characters; no match returns text unchanged and null
	 * returns an empty string.
	 */
	public static String fromChar(String text, String escapar) {
		if (text == null) return "";
		int pos = text.indexOf(escapar);
		if (pos < 0) return text;
		return text.substring(pos+1);
	}
	
	/**
	 * Reads the top-left 100 by 100 pixels.
	 */
	public static BitSet convertBitmap(Bitmap bmp){ 
		 return convertArgbToGrayscale(bmp, 100, 100);
	}
	
	/**
	 * Bits go row by row, k = y * width + x, and a bit is set when the pixel's luma (0.299 R +
	 * 0.587 G + 0.114 B) is below 55, so dark pixels become set bits; a bitmap smaller than width
	 * by height makes getPixel throw, which is logged and gives null.
	 */
	private static BitSet convertArgbToGrayscale(Bitmap bmpOriginal, int width, int height){ 
	 BitSet binaryBitmap = new BitSet();
	 int pixel;
	 int k = 0;
	 int B, G, R;
	 for(int y = 0; y < height; y++){ 
	  for(int x = 0; x < width; x++){
	   try{
	    //get one pixel color 
	    pixel = bmpOriginal.getPixel(x, y);
	    R = Color.red(pixel);
	    G = Color.green(pixel);
	    B = Color.blue(pixel);
	    //convert to grayscale
	    int gray = (int) (0.299 * R + 0.587 * G + 0.114 * B);
	    if (gray < 55)
	    	binaryBitmap.set(k);
	    
	    k++; 
     } catch(Exception ex) {
    	 Log.e("ConvertToARGB", ex.toString());
    	 return null;
     }
	   }
	  }
	 return binaryBitmap; 
	} 
	
	/**
	 * Two hex digits per byte, high nibble first, either case; an odd length is read as if it had
	 * a leading zero, so "ABC" gives 0x0A, 0xBC. Any other character throws NumberFormatException.
	 */
	public static byte[] hexToBuffer(String s) throws NumberFormatException {
		int len = s.length();
		byte[] data = new byte[(len + 1) / 2];
		boolean leadingZero = (len % 2) == 1; // if odd, assume leading zero
		boolean firstDigit = !leadingZero;
		int d = 0;
		int i = 0;
		for (int j = 0; j < len; j++) {
			char ch = s.charAt(j);
			if (ch >= '0' && ch <= '9')
				ch -= '0';
			else if (ch >= 'A' && ch <= 'F')
				ch -= 'A' - 10;
			else if (ch >= 'a' && ch <= 'f')
				ch -= 'a' - 10;
			else {
				throw new NumberFormatException("Invalid hex digit '" + ch
						+ "'.");
			}
			// firstDigit flips on each character; d holds the shifted high nibble until its low
			// nibble arrives and the byte is stored.
			if (firstDigit) {
				d = ch << 4;
			} else {
				d += ch;
				data[i++] = (byte) d;
			}
			firstDigit = !firstDigit;
		}
		return data;
	}
	
	public static String getServicio(String codigo, String servicio, boolean quitar) {	
		return getServicio(codigo, servicio, quitar, "\\|");
	}
		
	/**
	 * Splits codigo with caracter as a regex (the default escapes the pipe) and returns the first
	 * piece starting with servicio; with quitar the prefix is removed and the rest trimmed, so "A1
	 * x|B2 y" for "B2" gives "y". No match or empty codigo gives null.
	 */
	public static String getServicio(String codigo, String servicio, boolean quitar, String caracter) {	
			if (StringUtils.isEmpty(codigo)) return null;
			
				String[] parametros = codigo.split(caracter);
				for (int i = 0; i < parametros.length; i++) {
					if (parametros[i].startsWith(servicio)) {
						if (quitar)
							return parametros[i].substring(servicio.length()).trim();
						return parametros[i];
					}
				}
			
			return null;
		}	
	
	/**
	 * Turns a comma separator into a colon, so 1.45 gives "01:45" where the locale uses a comma;
	 * with a dot separator the text keeps the dot.
	 */
	public static String formatHour(double hora){
		
		return df.format(hora).replace(",",":");
	}
	
	/**
	 * Duration between two H.MM times: both go to decimal hours, are subtracted and go back to
	 * H.MM; 8.30 to 10.15 gives 10.25 - 8.5 = 1.75, then 1.45 and "01:45". An end not after the
	 * start gives "00:00".
	 */
	public static String formatNumHours (double horaD, double horaH) {
		double h = 00.00;
		if (horaD < horaH){
		h=toBase100(horaH)-toBase100(horaD);
		h=toBase60(h);
		return formatHour(h);
		}
		else
		return "00:00";
	}
	
	/**
	 * Joins with a newline but skips an empty side, so no blank line or leading newline appears.
	 */
	public static String addLine(String txt, String s) {
		if (StringUtils.isEmpty(s)) return txt;
		if (StringUtils.isEmpty(txt)) return s;
		
		return txt + "\n" + s;
	}
	
	/**
	 * Formats linea with parameters before joining; an empty formatted result leaves txt as is.
	 */
	public static String addLine(String txt, String linea, Object... parameters) {
		return addLine(txt, String.format(linea, parameters));
	}
	
	/**
	 * Joins clauses with AND, adding neither a WHERE keyword nor parentheses, so a clause holding
	 * OR needs its own parentheses.
	 */
	public static String addWhere(String txt, String clausula) {
		if (StringUtils.isEmpty(clausula)) return txt;
		if (StringUtils.isEmpty(txt)) return clausula;
		
		return txt + " AND " + clausula;
	}
	
	/**
	 * Maps a four-digit month-count code to its frequency label; unknown codes give the undefined
	 * label, and a null code throws in the switch.
	 */
	public static String getFrecuenciaMantenimiento(String code) {
		String texto = "";
		switch (code) {
			case "0001":
				texto = "MENSUAL";
				break;
			case "0002":
				texto = "BIMENSUAL";
				break;
			case "0003":
				texto = "TRIMESTRAL";
				break;
			case "0004":
				texto = "CUATRIMESTRAL";
				break;
			case "0006":
				texto = "SEMESTRAL";
				break;
			case "0012":
				texto = "ANUAL";
				break;
			default:
				texto = "SIN DEFINIR\u00b0";
				break;
			
		
		}
		return texto;		
	}
	
	/**
	 * Maps a one-letter contract state code to its label; unknown codes give "Sin definir", and
	 * null throws in the switch.
	 */
	public static String getSitauacionContrato(String code) {
		String texto = "";
		switch (code) {
			case "F":		
				texto = "Congelado";
				break;
			case "D":		
				texto = "Borrador";
				break;
			case "A":
				texto = "Autorizado";
				break;
			case "T":		
				texto = "Cancelado";;
				break;
			default:
				texto = "Sin definir";
				break;
			
		
		}
		return texto;		
	}

	/**
	 * Pads proveedor to eight characters, swaps its halves around an underscore and hashes that
	 * with clave appended; "123" becomes "00000123", then "0123_0000" followed by clave.
	 */
	public static String getSHA256(String proveedor, String clave) {
		String palabra = zeroFill(proveedor, 8);
		
		//Intercambiamos las dos mitades
		String texto = right(palabra, 4) + "_" + left(palabra, 4);	
		//Convertimos a SHA256
		return getSHA256(String.format("%s%s", texto, clave));
	}
	
	/**
	 * Lowercase hex of the SHA-256 of texto's bytes in the platform default charset, 64
	 * characters; null only if the algorithm is unavailable.
	 */
	public static String getSHA256(String texto) {
		try{
		    MessageDigest md = MessageDigest.getInstance("SHA-256");
		    md.update(texto.getBytes());
		    byte[] mb = md.digest();
		    return bytesToHex(mb);
		}
		catch(NoSuchAlgorithmException e){
		}
		return null;
		
	}
		
	/**
	 * 0xFF & turns the signed byte into 0..255, and single-digit results get a leading zero, so
	 * each byte gives two characters, e.g. 0x0A gives "0a".
	 */
	public static String bytesToHex(byte[] mb) {
	    StringBuffer hexString = new StringBuffer();
	    for (int i=0; i<mb.length; i++) {
	        String h = Integer.toHexString(0xFF & mb[i]);
	        if (h.length() == 1) hexString.append('0');
	        hexString.append(h);
	    }
	    return hexString.toString();
	}

	public static String trim(String s) {
		if (s == null) return s;
		return s.trim();
	}

	/**
	 * Linear search by id; a null list gives false.
	 */
	public static boolean existeEquipo(List<? extends IEquipo> listEquipos, int id) {
		if (listEquipos == null) return false;
		for (IEquipo ie : listEquipos) {
			if (ie.getId() == id) return true;
		}
		return false;
	}
	
	public static Date addDays(int dias) {
		return addDays(new Date(), dias);
	}
	
	/**
	 * Calendar arithmetic in the default time zone; a negative dias moves backwards and month or
	 * year boundaries roll over.
	 */
	public static Date addDays(Date date, int dias) {
		java.util.Calendar c = java.util.Calendar.getInstance(); 
		c.setTime(date); 
		c.add(java.util.Calendar.DATE, dias);
		return c.getTime();

	}
	
	/**
	 * Decimal hours to HH:MM, rounded to the nearest minute: 1.75 gives 105 minutes and "01:45".
	 */
	public static String showHours(double valor) {
		double min = Math.round(valor * 60);
		int hh = (int)min / 60;
		int mm = (int)min % 60;
		return String.format("%02d:%02d", hh, mm);
	}

    /**
     * Equal when they match ignoring case and ordinary spaces; tabs and other whitespace still
     * count, and any null gives false.
     */
    public static boolean compareCharacters(String string1,
                                            String string2) {
        if (string1 == null || string2 == null) return false;

        string1 = string1.replace(" ", "");
        string2 = string2.replace(" ", "");
        return string1.equalsIgnoreCase(string2);
    }

    /**
     * Whole-string match: one @ with at least one allowed character on each side; the domain needs
     * no dot.
     */
    public static boolean isValidEmail(String txt) {
        if (isEmpty(txt)) return false;

        String emailPattern = "^[A-Za-z0-9+_.-]+@[A-Za-z0-9.-]+$";

        if (!txt.matches(emailPattern)){
            return false;
        }

        return true;
    }

	/**
	 * Spanish month name for 1 to 12; any other value gives null.
	 */
	public static String getMes(int mes) {
    	switch (mes) {
    	case 1:
    		return "Enero";
    	case 2:
    		return "Febrero";
    	case 3:
    		return "Marzo";
    	case 4:
    		return "Abril";
    	case 5:
    		return "Mayo";
    	case 6:
    		return "Junio";
    	case 7:
    		return "Julio";
    	case 8:
    		return "Agosto";
    	case 9:
    		return "Setiembre";
    	case 10:
    		return "Octubre";
    	case 11:
    		return "Noviembre";
    	case 12:
    		return "Diciembre";
    	}
    	return null;
	}

    public static String getProximoMes(String date, int meses) {
        return null;
    }
}
