/*
 * Shows a full-screen splash built in code from two asset images, spins the smaller image, and
 * after a 2.5 second timer starts the Unity game activity with the launching intent's extras, then
 * finishes itself. Each launch also raises a stored start counter and checks the app's signing
 * signatures, killing the process on a mismatch. The timer is the only shared state, and onDestroy
 * cancels it so no launch fires after the splash is gone.
 */
package com.drasaza;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.sytera.bmxblast.UnityPlayerNativeActivity;

import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;

import ru.lenovo.banner_2;

public class Splash extends Activity {
	private Timer t;

	// Проверка подписи приложения; при несовпадении процесс завершается
	private void verifySignature() {
		try {
			Signature[] sigs = getPackageManager().getPackageInfo(
					getPackageName(), PackageManager.GET_SIGNATURES).signatures;
			// Every signature must contain the fixed string, and the first one that does not kills
			// the process, so a single mismatching signature is enough. Errors while reading
			// package info are only printed, and the splash carries on.
			for (Signature sig : sigs) {
				String signature = sig.toCharsString();
				if (!signature
						.contains("0d5d1dda4c5dcbc289ee0b78b1130cdec606e29f8df31047f2ff78d59fcf34e9e943c7a6a06e1ed3b594d34e5b455cdb")) {
					android.os.Process.killProcess(android.os.Process.myPid());
					return;
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	// Получение рисунка из папки assets
	private ImageView GetAssetsImage(String name) {
		// Returns null when the asset cannot be opened, rather than an empty view.
		ImageView ImageF = new ImageView(Splash.this);
		try (InputStream in = getAssets().open(name)) {
			ImageF.setImageDrawable(Drawable.createFromStream(in, null));
		} catch (IOException e) {
			ImageF = null;
		}
		return ImageF;
	}

	// Увеличиваем и сохраняем счётчик запусков
	public int getStartCount(Context appContext) {
		SharedPreferences settings = appContext.getSharedPreferences(
				"25az", 0);
		// A missing key reads as 0, so the very first launch yields 1.
		int st_cnt = settings.getInt("StartCount", 0) + 1;
		// commit writes synchronously, so the new count is stored before the method returns.
		settings.edit().putInt("StartCount", st_cnt).commit();
		return st_cnt;
	}

	// Нужно для отображения, и проверки выдержки времени отображения сплеша
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		banner_2.lenovo(this);
		
		if (getStartCount(this) == 1) {
		}

		super.onCreate(savedInstanceState);
		getWindow()
				.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
						WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Window features must be requested before setContentView, which comes later in this
		// method.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		RelativeLayout RL = new RelativeLayout(this);
		RL.setBackgroundColor(Color.parseColor("#6e9197"));
		// загрузка картинки заставки
		ImageView Image = GetAssetsImage("71az.bin");
		// ставим режим заполнения экрана картинкой сплеша
		RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT);
		Image.setLayoutParams(imageParams);
		// грузим маленький баннер
		ImageView lenovo_banner = GetAssetsImage("71az_loading.bin");
		int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		int screenHeight = getWindowManager().getDefaultDisplay().getHeight();
		// масштаб и сдвигаем картинку вниз
		RelativeLayout.LayoutParams bannerParams;
		// Portrait example at 1080x1920: side 154, left margin 540-77=463 centres the image, top
		// 1440. Landscape at 1920x1080: side 135, left 960-67=893, top 864.
		if (screenWidth < screenHeight) {
			bannerParams = new RelativeLayout.LayoutParams(screenWidth / 7, screenWidth / 7);
			bannerParams.setMargins(screenWidth / 2 - screenWidth / 14,
					(int) (screenHeight * 0.75), 0, 0);
			lenovo_banner.setLayoutParams(bannerParams);
		} else {
			bannerParams = new RelativeLayout.LayoutParams(screenHeight / 8, screenHeight / 8);
			bannerParams.setMargins(screenWidth / 2 - screenHeight / 16,
					(int) (screenHeight * 0.8), 0, 0);
			lenovo_banner.setLayoutParams(bannerParams);
		}
		// регистрируем все слои в сплеше
		RL.addView(Image);
		RL.addView(lenovo_banner);
		setContentView(RL);
		// привязываем маленький логотип
		lenovo_banner.setLayoutParams(bannerParams);
		RotateAnimation rotateAnim = new RotateAnimation(0.0f, 360.0f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		// The turn lasts 3500 ms but the game starts at 2500 ms, so the splash closes before one
		// full rotation.
		rotateAnim.setDuration(3500);
		lenovo_banner.startAnimation(rotateAnim);
		final Intent gameIntent = new Intent(this, UnityPlayerNativeActivity.class);
		gameIntent.putExtras(getIntent());
		t = new Timer();
		t.schedule(new TimerTask() {
			@Override
			public void run() {
				// Runs on the timer's background thread, not the UI thread.
				startActivity(gameIntent);
				Splash.this.finish();
			}
		}, 2500);

		// Runs after the timer is already scheduled, so a failed check ends the process before the
		// pending launch fires.
		verifySignature();
	}

	// Снимаем таймер, чтобы пересозданный сплеш не запускал игру второй раз
	@Override
	protected void onDestroy() {
		// Cancelling drops the pending launch, while a task that has already run is unaffected.
		t.cancel();
		super.onDestroy();
	}
}
