// The start of the app in its host, Robolectric (README: mvn test -Dtest=StartApp): the tag service
// stand-in on a free port of this machine, the stand-in tag in range, MainActivity launched as the
// launcher does. It goes through the screens a user reaches, writes a PNG of each to target/screens/
// and prints the texts shown.
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.norvelio.citytag.R;
import com.norvelio.citytag.activity.MainActivity;
import com.norvelio.citytag.activity.SearchActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    private final File screens = new File("target/screens");

    @Test
    public void run() throws Exception {
        TagService service = Host.start(Host.SERVICE_DATA);
        new BleTag("citytag", "C0:4E:30:12:34:56", "CT0000000001", "0.2.2", 80).enterRange(-60);
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        Host.allowPermissions(main);
        Host.idleFor(100);
        screen("1-find-tag", main.getWindow().getDecorView());

        Host.idleFor(3000);
        screen("2-describe-tag", main.getWindow().getDecorView());
        ((EditText) Host.view(main, R.id.tv_tag_name)).setText("Keys");
        ((EditText) Host.view(main, R.id.et_phoneoremail)).setText("+34 600 000 000");
        Host.view(main, R.id.tv_continue).performClick();
        Host.idleFor(100);
        screen("3-bind-tag", main.getWindow().getDecorView());

        Host.view(main, R.id.tv_continue).performClick();
        Host.idleFor(2000);
        screen("4-bind-progress", ShadowDialog.getLatestDialog().getWindow().getDecorView());
        Host.await(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent next = shadowOf(main).getNextStartedActivity();
        SearchActivity list = Robolectric.buildActivity(SearchActivity.class, next).setup().get();
        Host.idleFor(100);
        Dialog privacy = ShadowDialog.getLatestDialog();
        screen("5-privacy", privacy.getWindow().getDecorView());
        privacy.findViewById(R.id.btn_retry).performClick();
        Host.idleFor(3000);
        screen("6-tag-list", list.getWindow().getDecorView());

        list.findViewById(R.id.tv_map).performClick();
        // The map asks the tag service for the positions: a second for its answer.
        for (int i = 0; i < 20; i++) {
            Host.idleFor(50);
            Thread.sleep(50);
        }
        screen("7-map", list.getWindow().getDecorView());
        service.stop();
    }

    private void screen(String name, View root) throws IOException {
        if (root.getWidth() == 0) {
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
            root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        screens.mkdirs();
        File file = new File(screens, name + ".png");
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        StringBuilder texts = new StringBuilder();
        texts(root, texts);
        System.out.println("== " + name + " (" + file + ")" + texts);
    }

    private static void texts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            out.append("\n   ").append(text.length() > 0 ? text : "[" + ((TextView) view).getHint() + "]");
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
