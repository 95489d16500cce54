package com.gi.androidutilities.util.zip;

import com.gi.androidutilities.exception.FileNotCompressedException;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.LinkedList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class Zip {
	private static final int BUFFER = 8192; 

	/**
	 * Este metodo comprime el contenido una carpeta y sus subdirectorios en un arhivo zip
	 * 
	 * @param direccionZip La direccion donde estara el archivo Zip, icluyendo el nombre del archivo con la extension (.zip)
	 * @param ruta La direccion de la carpeta completa con su contenido, icluyendo el nombre de la carpeta
	 * @throws FileNotCompressedException Excepcion generada si no se puede comprimir la carpeta
	 */
	public static void comprimir(String direccionZip, String ruta) throws FileNotCompressedException{
		try{
			BufferedInputStream origin = null;
			ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(direccionZip)));
			out.setMethod(ZipOutputStream.DEFLATED);
			byte data[] = new byte[BUFFER];

			File f=new File(ruta);

			LinkedList<String> listaArchivos=new LinkedList<String>();

			extraeContenido(f, listaArchivos, "");

			for(String archivo:listaArchivos){
				if(archivo.endsWith("/")){
					// An empty folder is stored as the directory entry "name/" so it is kept in the archive.
					out.putNextEntry(new ZipEntry(archivo));  
					out.closeEntry();
					out.flush();
				}else{
					// ruta must end with a separator for this concatenation to name the file.
					origin = new BufferedInputStream(new FileInputStream(ruta+archivo), BUFFER);
					ZipEntry entry = new ZipEntry(archivo);
					out.putNextEntry(entry);
					int count;
					while ((count = origin.read(data, 0, BUFFER)) != -1) {
						out.write(data, 0, count);
					}
					origin.close(); 
					out.closeEntry();
					out.flush();
				}	 
			}

			out.finish();
			out.close();

		}catch(Exception e){
			throw new FileNotCompressedException();
		}
	}

	/**
	 * Returns true only for an empty folder, so only empty folders get their own entry. Paths are
	 * relative to the first folder.
	 */
	private static boolean extraeContenido(File f, LinkedList<String> lista, String direccionSub){

		// If f is not a readable folder, listFiles returns null and the failure surfaces as
		// FileNotCompressedException.
		File[] archivos=f.listFiles();//set contiene todos los arrchivos de la carpeta
		if(archivos.length==0){
			return true;
		}

		String aux="";
		if(!direccionSub.equals("")){
			aux=aux+direccionSub+File.separator;// File.separator es "/"
		}

		for(int i=0;i<archivos.length;i++){
			if(archivos[i].isDirectory()){
				if(extraeContenido(archivos[i], lista, (aux+archivos[i].getName()))){
					lista.add(aux+archivos[i].getName()+"/");
				}
			}else{
				lista.add(aux+archivos[i].getName());
			}
		}

		return false;

	}
}
