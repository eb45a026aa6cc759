/*
 * Takes a profile through a nickname change, a picture pick and crop, and a picture removal. The
 * test answers the pick and the crop by hand: it catches each started intent, writes an 8x8
 * single-colour PNG where the screen expects it, and feeds the result back, with the crop result
 * landing on a recreated instance. Native graphics mode lets the shown bitmap be read pixel by
 * pixel.
 */
package jp.drasavia.plus.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import jp.drasavia.plus.R;
import jp.drasavia.plus.core.GlobalInfoUser;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PersonalInfoActivityTest extends AccountCase {

	@Test
	public void changesTheNicknameAndUploadsAndDeletesThePicture() throws Exception {
		NicknameActivity nickname = open(NicknameActivity.class);
		((EditText) nickname.findViewById(R.id.nick_name_edit)).setText("Sora");
		nickname.findViewById(R.id.register_button).performClick();
		waitFor(() -> "Sora".equals(GlobalInfoUser.userNickname));

		// The screen is built through a controller rather than open, so the same screen can be
		// recreated later.
		ActivityController<PersonalInfoActivity> screen = Robolectric.buildActivity(PersonalInfoActivity.class).setup();
		PersonalInfoActivity before = screen.get();
		before.findViewById(R.id.imageview_profile).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_gellary_crop).performClick();
		Intent pick = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// The picked image is written to the app's cache directory and handed back as a file Uri
		// in the result's data.
		File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
		BufferedImage green = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 8; x++) for (int y = 0; y < 8; y++) green.setRGB(x, y, 0x27ae60);
		ImageIO.write(green, "png", picture);
		shadowOf(before).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

		Intent crop = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// The crop intent names its output file in EXTRA_OUTPUT, and writing the image there
		// stands in for the crop step's output.
		File cropped = new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		ImageIO.write(green, "png", cropped);
		// the system may make the screen anew while the crop app is in front
		PersonalInfoActivity info = screen.recreate().get();
		shadowOf(info).receiveResult(crop, Activity.RESULT_OK, null);
		// the upload's refresh (SequenceHandler's login) shows the new picture; its reply would set the URL again
		ImageView profileImage = info.findViewById(R.id.imageview_profile);
		// getPixel returns ARGB, so the written RGB 0x27ae60 reads back as 0xff27ae60 with full
		// alpha. The wait passes only once the view holds a bitmap whose corner pixel has that
		// colour.
		waitFor(() -> profileImage.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) profileImage.getDrawable()).getBitmap().getPixel(0, 0) == 0xff27ae60);

		profileImage.performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_remove_Image).performClick();
		waitFor(() -> info.getString(R.string.toast_profile_delete_complete).equals(ShadowToast.getTextOfLatestToast()));
		// Removal must also clear the stored profile URL, leaving it empty rather than pointing at
		// the old picture.
		assertTrue(GlobalInfoUser.getUserProfileUrl().isEmpty());
	}
}
