package jalsanor.hamastars.ebook.bookcaseView;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import jalsanor.hamastars.ebook.Loader.Config;
import jalsanor.hamastars.ebook.utility.CheckDeviceLayout;
import jalsanor.hamastars.ebook.utility.Utility;

/**
 * The bookcase settings panel, opened by the bar's setting button (Setup): the page-turn effect
 * of books (flip or smooth), the bookcase view (shelf or list) and the bookcase background style
 * (the bookcaseBg/type&lt;N&gt; folders found in the assets). OK stores the choice in SetupData.dat
 * through SetupFile, the background style also in the shared preferences where the bookcase
 * views read it, and applies it to the bookcase at once.
 */
public class SettingView extends RelativeLayout {
	private final String DEV = "SettingView";

	public static SetupFile setup = null;
	public static SetupFile.SetupData setupData = null;

	private Context context;
	private FliperBookCase fliperBookCase = null;
	private RelativeLayout parentLayout = null;
	private int screenWidth, screenHeight;

	// the choice being edited
	private boolean flipEffect;
	private int categoryState;
	private int backgroundStyle;

	private List<Button> effectButtons = new ArrayList<Button>();
	private List<Button> categoryButtons = new ArrayList<Button>();
	private List<Button> backgroundButtons = new ArrayList<Button>();

	public SettingView(Context context) {
		super(context);
		this.context = context;
		if (setup == null)
			setup = new SetupFile();
		if (setupData == null)
			setupData = setup.readFile();
		setBackgroundColor(Color.argb(150, 0, 0, 0));
		setClickable(true); // the dimmed area keeps touches from the bookcase below
	}

	public void paseFliperBookCase(FliperBookCase fliperBookCase) {
		this.fliperBookCase = fliperBookCase;
	}

	public void setParentLayout(RelativeLayout parentLayout) {
		this.parentLayout = parentLayout;
	}

	public void setScreenSize(int width, int height) {
		screenWidth = width;
		screenHeight = height;
	}

	public View.OnClickListener Setup = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			show();
		}
	};

	private void show() {
		if (parentLayout == null)
			return;
		flipEffect = setupData.bookFlipperEffectDefaultEnable;
		categoryState = setupData.BookCaseCategoryState;
		backgroundStyle = context.getSharedPreferences(Config.sharedPreferenceName, Context.MODE_PRIVATE)
				.getInt("bookCaseBackgroundStyle", setupData.bookCaseBackgroundStyle);
		build();
		if (getParent() == null)
			parentLayout.addView(this, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT));
		bringToFront();
	}

	private void close() {
		if (getParent() != null)
			parentLayout.removeView(this);
	}

	private float scale() {
		return CheckDeviceLayout.scaledRatioByDpi() / 10 * (float) CheckDeviceLayout.getDeviceSize(context);
	}

	private void build() {
		removeAllViews();
		effectButtons.clear();
		categoryButtons.clear();
		backgroundButtons.clear();
		int pad = (int) (20 * scale());

		LinearLayout panel = new LinearLayout(context);
		panel.setOrientation(LinearLayout.VERTICAL);
		panel.setPadding(pad, pad, pad, pad);
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(Color.rgb(245, 245, 245));
		bg.setCornerRadius(pad / 2f);
		panel.setBackground(bg);
		int panelWidth = screenWidth > 0 ? Math.min(screenWidth * 9 / 10, (int) (700 * scale())) : RelativeLayout.LayoutParams.WRAP_CONTENT;
		RelativeLayout.LayoutParams panelParams = new RelativeLayout.LayoutParams(panelWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);
		panelParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		addView(panel, panelParams);

		TextView title = label(Utility.getString("setting", "設定"), 24);
		title.setGravity(Gravity.CENTER);
		panel.addView(title);

		// page-turn effect
		panel.addView(label(Utility.getString("pageTurnEffect", "翻頁效果"), 18));
		LinearLayout effectRow = row(panel);
		addChoice(effectRow, effectButtons, Utility.getString("flipEffect", "翻書"), new View.OnClickListener() {
			public void onClick(View v) { flipEffect = true; refresh(); }
		});
		addChoice(effectRow, effectButtons, Utility.getString("smoothEffect", "平滑"), new View.OnClickListener() {
			public void onClick(View v) { flipEffect = false; refresh(); }
		});

		// bookcase view: 1 = shelf (normal), 0 = list (detail)
		panel.addView(label(Utility.getString("bookcaseView", "書櫃顯示"), 18));
		LinearLayout categoryRow = row(panel);
		addChoice(categoryRow, categoryButtons, Utility.getString("bookshelf", "書櫃"), new View.OnClickListener() {
			public void onClick(View v) { categoryState = 1; refresh(); }
		});
		addChoice(categoryRow, categoryButtons, Utility.getString("outline", "列表"), new View.OnClickListener() {
			public void onClick(View v) { categoryState = 0; refresh(); }
		});

		// background styles bundled in the assets
		List<Integer> styles = getBackgroundStyles();
		if (styles.size() > 1) {
			panel.addView(label(Utility.getString("bookcaseBackground", "書櫃背景"), 18));
			LinearLayout bgRow = row(panel);
			for (final Integer style : styles) {
				Button b = addChoice(bgRow, backgroundButtons, String.valueOf(style), new View.OnClickListener() {
					public void onClick(View v) { backgroundStyle = style; refresh(); }
				});
				b.setTag(style);
			}
		}

		LinearLayout buttonRow = row(panel);
		buttonRow.setGravity(Gravity.CENTER);
		Button ok = button(Utility.getString("okMsg", "確定"));
		ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) { apply(); close(); }
		});
		Button cancel = button(Utility.getString("cancelMsg", "取消"));
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) { close(); }
		});
		buttonRow.addView(ok);
		buttonRow.addView(cancel);
		refresh();
	}

	/** The background styles whose bar image is in the assets, type1 first. */
	private List<Integer> getBackgroundStyles() {
		List<Integer> styles = new ArrayList<Integer>();
		for (int i = 1; i <= 9; i++) {
			try {
				InputStream in = Config.assetManager.open("drawable" + File.separator + "bookcaseBg" + File.separator
						+ "type" + i + File.separator + "bar.jpg");
				in.close();
				styles.add(i);
			} catch (IOException e) {
				break;
			} catch (NullPointerException e) {
				break;
			}
		}
		return styles;
	}

	private void refresh() {
		select(effectButtons.get(0), flipEffect);
		select(effectButtons.get(1), !flipEffect);
		select(categoryButtons.get(0), categoryState == 1);
		select(categoryButtons.get(1), categoryState == 0);
		for (Button b : backgroundButtons)
			select(b, ((Integer) b.getTag()) == backgroundStyle);
	}

	private void apply() {
		setupData.bookFlipperEffectDefaultEnable = flipEffect;
		setupData.BookCaseCategoryState = categoryState;
		setupData.bookCaseBackgroundStyle = backgroundStyle;
		setup.saveFile(setupData);
		SharedPreferences sp = context.getSharedPreferences(Config.sharedPreferenceName, Context.MODE_PRIVATE);
		sp.edit().putInt("bookCaseBackgroundStyle", backgroundStyle).commit();

		Config.PageTurnEffectSmooth = !flipEffect;
		Config.showPageTurnEffect = flipEffect;
		if (fliperBookCase != null) {
			fliperBookCase.categoryState = categoryState;
			fliperBookCase.setCategoryView();
			fliperBookCase.changeBackgroundType();
		}
	}

	private TextView label(String text, float size) {
		TextView t = new TextView(context);
		t.setText(text);
		t.setTextColor(Color.BLACK);
		t.setTextSize(CheckDeviceLayout.scaledRatioOfText(context, size));
		t.setPadding(0, (int) (10 * scale()), 0, (int) (5 * scale()));
		return t;
	}

	private LinearLayout row(LinearLayout panel) {
		LinearLayout r = new LinearLayout(context);
		r.setOrientation(LinearLayout.HORIZONTAL);
		panel.addView(r, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		return r;
	}

	private Button button(String text) {
		Button b = new Button(context);
		b.setText(text);
		b.setAllCaps(false);
		b.setTextSize(CheckDeviceLayout.scaledRatioOfText(context, 16));
		return b;
	}

	private Button addChoice(LinearLayout row, List<Button> group, String text, View.OnClickListener listener) {
		Button b = button(text);
		b.setOnClickListener(listener);
		group.add(b);
		row.addView(b, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		return b;
	}

	/** The chosen option is blue with white text, the others grey with black text. */
	private void select(Button b, boolean selected) {
		b.setBackgroundColor(selected ? Color.rgb(50, 110, 190) : Color.rgb(210, 210, 210));
		b.setTextColor(selected ? Color.WHITE : Color.BLACK);
	}
}
