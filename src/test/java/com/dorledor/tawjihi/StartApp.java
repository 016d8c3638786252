package com.dorledor.tawjihi;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dorledor.tawjihi.main.activities.MainActivity;
import com.dorledor.tawjihi.main.activities.SignInActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Starts the program as a user would (README: "Start the program"): the splash, "enter", a grade,
 * and MainActivity, saving a picture of each screen under target/screens.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp extends TestBase {

    @Test
    public void start() throws Exception {
        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class).setup().visible().get();
        idle();
        save(signIn, "1-splash");

        signIn.findViewById(R.id.enter).performClick();
        idle();
        save(signIn, "2-grades");

        RecyclerView grades = signIn.findViewById(R.id.recyclerView);
        grades.measure(0, 0);
        grades.layout(0, 0, 1080, 20000);
        grades.findViewHolderForAdapterPosition(23).itemView.findViewById(R.id.cardView).performClick();
        AtomicReference<Intent> next = new AtomicReference<>();
        waitFor(() -> {
            Intent intent = started(signIn);
            if (intent != null) next.set(intent);
            return next.get() != null;
        });

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next.get()).setup().visible().get();
        waitFor(() -> false);
        save(main, "3-main");
    }

    /**
     * Robolectric draws a screen only when asked, after its fade-ins have run out; an ended
     * animation still attached to a view would then hide it in the picture.
     */
    static void clearEndedAnimations(View view) {
        if (view.getAnimation() != null && view.getAnimation().hasEnded())
            view.clearAnimation();
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                clearEndedAnimations(((ViewGroup) view).getChildAt(i));
    }

    static void save(Activity activity, String name) throws Exception {
        View view = activity.getWindow().getDecorView();
        clearEndedAnimations(view);
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File folder = new File("target/screens");
        folder.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(folder, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
