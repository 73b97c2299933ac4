/*
 * Extracts a zip bundled in the app's assets into external storage and shows per-file progress. A
 * button click starts `unzip` on a new thread, and each file written posts a progress step back
 * through the shared static handler. The static completion flag and status text outlive the
 * activity, so `onCreate` can restore the finished state after recreation. Extraction is refused
 * when free space is under 130 MB.
 */
package com.elsania.art_netcontrollerlibraries;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;


public class Art_net_controller_libraries extends Activity {


	/**
	 * Static and shared, so the worker thread and every activity instance post UI updates through
	 * the same handler.
	 */
	private static Handler handler = new Handler();
	/**
	 * Becomes true only when the progress bar reaches its maximum; `onCreate` then disables the
	 * button and fills the bar.
	 */
	private static boolean FET= false;
	private static String texte_process_DEF = "";
	/**
	 * Progress maximum, one step per extracted file, so the final message appears only once this
	 * many files have been written.
	 */
	private int NUM_FITXERS_AL_ZIP= 9141;
	private String NOM_ZIP ="fixtures_libs_2018.zip";
	


	

	// decompressor
	public static void unzip(InputStream zipFile, File targetDirectory, final ProgressBar barra, final TextView texte, final Resources res) throws IOException {
		ZipInputStream zis = new ZipInputStream(
				new BufferedInputStream(zipFile));
		try {
			ZipEntry ze;
			int count;
			byte[] buffer = new byte[8192];
			while ((ze = zis.getNextEntry()) != null) {
				File file = new File(targetDirectory, ze.getName());
				File dir = ze.isDirectory() ? file : file.getParentFile();

				// A directory that cannot be created raises FileNotFoundException, which reaches
				// the caller's IOException handler and shows the error text.
				if (!dir.isDirectory() && !dir.mkdirs())
					throw new FileNotFoundException("Failed to ensure " + "directory: " + dir.getAbsolutePath());
				// Directory entries skip the write and the progress post, so only file entries
				// count toward the maximum.
				if (ze.isDirectory())
					continue;
				FileOutputStream fout = new FileOutputStream(file);
				try {
					while ((count = zis.read(buffer)) != -1)
						fout.write(buffer, 0, count);
				} finally {
					fout.close();
				}


				// Posted after the file is closed, so the count reflects fully written files; with
				// max 9141, the 9141st post switches to the final text.
				handler.post(new Runnable() {

					@Override
					public void run(){
						barra.setProgress(barra.getProgress()+1);
						texte_process_DEF = barra.getProgress()+"/" +barra.getMax();
						if(barra.getProgress()==barra.getMax()){
							texte_process_DEF= res.getString(R.string.texte_final1)+" "+barra.getMax()+" "+res.getString(R.string.texte_final2) + Environment.getExternalStorageDirectory().toString()+"/fixtures_libs";
							FET=true;}
						texte.setText(Html.fromHtml("<b>"+texte_process_DEF+"</b>"));   // Updating a TextView
					}
				});
			}
		} finally {
			zis.close();
		}
	}
	



	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		
		setContentView(R.layout.activity_art_net_controller_libraries);

		StatFs stat = new StatFs(Environment.getExternalStorageDirectory()
				.getPath());

		// The cast to long comes before the multiplication, avoiding int overflow; e.g. 4096 ×
		// 50000 bytes / 1048576 gives 195 MB.
		long megAvailable = (long) stat.getBlockSize()
				* stat.getAvailableBlocks() / (1024 * 1024);

		System.out.println("Megs :" + megAvailable);

		System.out.println("CREATEEEEEEEEEEEEEE!!!" + FET);
		TextView texte = findViewById(R.id.textView1);
		texte.setMovementMethod(LinkMovementMethod.getInstance());

		final TextView texte_progress = findViewById(R.id.textView2);
		final ProgressBar bar = findViewById(R.id.progressBar);

		final Button buto = findViewById(R.id.buto);
		bar.setMax(NUM_FITXERS_AL_ZIP);
		bar.setProgress(0);





		texte_progress.setText(getString(R.string.texte_inicial)+ Environment.getExternalStorageDirectory().toString()+"/fixtures_libs");

		if(megAvailable < 130){

			texte_process_DEF=	getResources().getString(R.string.texte_espai);


			texte_progress.setText(Html.fromHtml("<b>"+texte_process_DEF+"</b>"));
			buto.setEnabled(false);
		}

		// Covers recreation during or after extraction, such as a rotation, since the static text
		// and flag persist.
		if(FET){
			texte_progress.setText(Html.fromHtml("<b>"+texte_process_DEF+"</b>"));
			buto.setEnabled(false);
			bar.setProgress(NUM_FITXERS_AL_ZIP); // If we make a rotation works.
		}


		buto.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				System.out.println("fins aqui");  
				
				// Extraction runs off the UI thread; views are touched only inside handler posts.
				new Thread(new Runnable(){
					@Override
					public void run(){

						AssetManager assetManager = getAssets();

						InputStream in = null;

						try {

							in = assetManager.open(NOM_ZIP);
							File     targetDirectory = new File(Environment.getExternalStorageDirectory().toString());
							unzip(in, targetDirectory, bar,texte_progress,getResources());
						}catch (IOException e) {
							System.out.println("Failed to copy asset file fixtures_libs.zip");
							// Resets the bar, re-enables the button and releases the orientation
							// lock so the user can retry.
							handler.post(new Runnable(){
								@Override
								public void run(){
									texte_progress.setText(R.string.texte_error);
									bar.setProgress(0);
									buto.setEnabled(true);
									setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
								}
							});

						}finally {
							if (in != null) {
								try {
									in.close();
								} catch (IOException e) {
									// NOOP
								}
							}
						}


					}
				}).start();
				 // do  something when the button is clicked
				 v.setEnabled(false);     //Disable button
				 // Orientation is locked while extracting; only the error path unlocks it.
				 setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);

			}
		});

	}



}
