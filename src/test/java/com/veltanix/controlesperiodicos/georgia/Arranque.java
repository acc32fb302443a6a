package com.veltanix.controlesperiodicos.georgia;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Not a test: starts the app the way Android does, with Robolectric as the host. Robolectric
 * creates the application from the manifest; this launches the launcher activity, saves a PNG of
 * what it shows (target/arranque.png, or -Dcaptura=...) and prints the texts on screen.
 * Run: mvn -B -q test -Dtest=Arranque
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Arranque {

    @Test
    public void arrancar() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0).get(0);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> clase = (Class<? extends Activity>) Class.forName(info.activityInfo.name);
        Activity activity = Robolectric.buildActivity(clase, launcher.setClassName(info.activityInfo.packageName, info.activityInfo.name))
                .setup().get();

        View pantalla = activity.getWindow().getDecorView();
        int ancho = 1080, alto = 1920;
        pantalla.measure(View.MeasureSpec.makeMeasureSpec(ancho, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(alto, View.MeasureSpec.EXACTLY));
        pantalla.layout(0, 0, ancho, alto);
        Bitmap bitmap = Bitmap.createBitmap(ancho, alto, Bitmap.Config.ARGB_8888);
        pantalla.draw(new Canvas(bitmap));
        File captura = new File(System.getProperty("captura", "target/arranque.png")).getAbsoluteFile();
        try (FileOutputStream salida = new FileOutputStream(captura)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, salida);
        }

        System.out.println("Pantalla: " + activity.getClass().getName() + " - " + activity.getTitle());
        for (String texto : Pantallas.textos(pantalla))
            System.out.println("  " + texto);
        System.out.println("Captura: " + captura);
    }
}
