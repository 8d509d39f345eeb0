/*
 * Draws a round play control whose second bitmap is revealed as a pie wedge that grows clockwise
 * from the top, its sweep set by progress in degrees.
 */
package cn.sellelin.music.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.view.View;

import cn.melrero.music.activity.R;

import java.io.InputStream;

public class PlayProgressView extends View {
	public int progress = 0; // 播放进度，0～360度
	public int state = PROGRESS_STATE_PAUSE; // 播放状态
	public static final int PROGRESS_STATE_PLAY = 1; // 播放
	public static final int PROGRESS_STATE_PAUSE = 2; // 暂停或者停止

	Bitmap mBitmap;
	Bitmap mBitmap2;
	Path mPath;
	Paint mPaint;
	Context mContext;

	public PlayProgressView(Context context) {
		super(context);
		mContext = context;
		this.mPath = new Path();
		InputStream is;
		is = context.getResources().openRawResource(R.drawable.icon_pause);
		mBitmap = BitmapFactory.decodeStream(is);

		is = context.getResources().openRawResource(R.drawable.icon_paused);
		mBitmap2 = BitmapFactory.decodeStream(is);

		mPaint = new Paint();
		mPaint.setAntiAlias(true);
	}

	protected void onDraw(Canvas canvas) {
		// save the canvas state so the clip below can be undone by restore()
		canvas.save();
		canvas.drawBitmap(mBitmap, 0, 0, mPaint);
		// At progress 0 only the first bitmap shows; 360 reveals the whole second one.
		if (progress > 0) {
			// The arc bounds are fixed at 32 by 32 pixels, so the wedge has radius 16 around
			// (16,16) whatever size the view is.
			RectF rectF = new RectF(0, 0, 32, 32);
			mPath.reset();
			mPath.lineTo(16, 0);
			// A start of -90 degrees puts the arc's start at the top; progress 90 ends it at the
			// right edge, a quarter wedge.
			mPath.addArc(rectF, -90, progress);
			mPath.lineTo(16, 16);
			// The arc plus the line to the centre closes into the wedge, so only that part of the
			// second bitmap is painted.
			canvas.clipPath(mPath, Region.Op.REPLACE);
			canvas.drawBitmap(mBitmap2, 0, 0, mPaint);
		}
		canvas.restore();
	}

}
