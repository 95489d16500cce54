package com.gi.androidutilities.util.zip;

import com.gi.androidutilities.exception.CreateDirectoriesException;
import com.gi.androidutilities.exception.UnzipErrorException;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class UnZip{
	private final static int BUFFER_SIZE = 8192; 
	
	/**
	 * Este metodo descomprime un arhivo zip(direccionOrigen+nombreArchivo)
	 * en una ruta(direccionDescompresion)
	 * 
	 * @param nombreArchivo Nombre del archivo zip
	 * @param direccionOrigen Ruta donde esta el archivo zip
	 * @param direccionDescompresion Ruta donde se guardara el contenido del zip
	 * @throws UnzipErrorException Excepcion lanzada cuano se trata de descomprimir el archivo zip
	 */
	public static void descomprimir(String nombreArchivo, String  direccionOrigen, String direccionDescompresion) throws UnzipErrorException{

		try {
			BufferedOutputStream dest = null;      
			ZipInputStream zis =  new ZipInputStream(new BufferedInputStream(new FileInputStream(direccionOrigen+nombreArchivo)));     
			ZipEntry entrada; 
			File f=new File(direccionDescompresion);
			// Only this overload creates the target folder; the stream overload expects it to
			// exist.
			if(!f.exists()){
				f.mkdirs();
			}
			byte[] data = new byte[BUFFER_SIZE];      
			while((entrada = zis.getNextEntry()) != null) {           
				String destFN = direccionDescompresion +File.separatorChar+ entrada.getName();            
				comprobarRutaDestino(direccionDescompresion, destFN);
				// Separators are normalised so the last-separator search finds the parent
				// folder of nested entries; a directory entry ("name/") creates its own folder.
				crearArbolDeDirectorios(direccionDescompresion, entrada.getName().replace('/', File.separatorChar));
				if(!entrada.isDirectory()){
					dest = new BufferedOutputStream(new FileOutputStream(destFN), BUFFER_SIZE);            
					int contador;            
					while ((contador = zis.read(data, 0, BUFFER_SIZE)) != -1) {
						dest.write(data, 0,contador);//read
						// Also stops the copy loop on a zero-length read.
						if (contador==0) break;
					}
					dest.flush();            
					dest.close();     
				}	
			}         
			zis.close();

		} catch (Exception e) {
			// Every failure, including a rejected path or a folder that could not be created,
			// becomes this exception with an empty message.
			throw new UnzipErrorException("");
		}
	}
	
	/**
	 * Este metodo descomprime un zip leido de un flujo de entrada(inputStream)
	 * en una ruta(direccionDescompresion)
	 * 
	 * @param inputStream Flujo de entrada con el contenido del zip
	 * @param direccionDescompresion Ruta donde se guardara el contenido del zip
	 * @throws UnzipErrorException Excepcion lanzada cuano se trata de descomprimir el archivo zip
	 */
	public static void descomprimir(InputStream inputStream, String direccionDescompresion) throws UnzipErrorException{

		try {
			BufferedOutputStream dest = null;      
			ZipInputStream zis =  new ZipInputStream(inputStream);     
			ZipEntry entrada;
			byte[] data = new byte[BUFFER_SIZE];      
			while((entrada = zis.getNextEntry()) != null) {           
				String destFN = direccionDescompresion +File.separatorChar+ entrada.getName();           
				comprobarRutaDestino(direccionDescompresion, destFN);
				crearArbolDeDirectorios(direccionDescompresion, entrada.getName().replace('/', File.separatorChar));
				if(!entrada.isDirectory()){
					dest = new BufferedOutputStream(new FileOutputStream(destFN), BUFFER_SIZE);            
					int contador;            
					while ((contador = zis.read(data, 0, BUFFER_SIZE)) != -1) dest.write(data, 0,contador);//read
					dest.flush();            
					dest.close();
				}	
			}         
			zis.close();
		} catch (Exception e) {
			throw new UnzipErrorException("");
		}
	}
	
	/**
	 * Rejects entries whose canonical path leaves the target folder, such as "../x". The trailing
	 * separator keeps "/data/out" from matching "/data/outside/f".
	 */
	private static void comprobarRutaDestino(String ruta, String destino) throws IOException {
		String rutaBase = new File(ruta + File.separatorChar).getCanonicalPath();
		if (!rutaBase.endsWith(File.separator)) {
			rutaBase = rutaBase + File.separator;
		}
		String rutaDestino = new File(destino).getCanonicalPath();
		if (!rutaDestino.startsWith(rutaBase)) {
			throw new IOException("Entrada del zip fuera del directorio de descompresion");
		}
	}
	
	private static void crearArbolDeDirectorios(String ruta, 
			String rutaRelativa) 
					throws CreateDirectoriesException {
		// Verificamos si las subcarpetas no existen, en caso de no existir alguna
		// creamos todo el arbol de directorios necesario para que la ruta exista
		if (rutaRelativa.lastIndexOf(File.separatorChar) != -1) {
			String rutaFinal = ruta + File.separatorChar + rutaRelativa;
			rutaFinal = rutaFinal.substring(0, 
					rutaFinal.lastIndexOf(File.separatorChar));
			
			File file = new File(rutaFinal);
			if (!file.exists()) {
				boolean res= false;
				try {
					res= file.mkdirs();
				} catch(SecurityException se) {
				}
				// Fails both when mkdirs returns false and when it throws SecurityException.
				if (!res) {
					throw new CreateDirectoriesException("No se pudo crear "+
					"el directorio para el Zip");
				}
			}
		}
	}
}
