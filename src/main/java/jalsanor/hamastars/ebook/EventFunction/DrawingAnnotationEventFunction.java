package jalsanor.hamastars.ebook.EventFunction;

import android.content.Context;
import android.graphics.PointF;

import java.util.List;

import jalsanor.hamastars.ebook.MotherBoard.Section.ImageSection;

/**
 * 註解筆的觸控事件: 與畫筆相同的方式畫出路徑, 放開時改為新增 AnnotationObject (註解筆記).
 * 註解筆一律是手繪線條, 不使用矩形 / 圓形筆刷.
 */
public class DrawingAnnotationEventFunction extends DrawingEventFunction {

	public DrawingAnnotationEventFunction(Context context) {
		super(context);
		DEV = "DrawingAnnotationEventFunction";
	}

	@Override
	protected void addStroke(ImageSection imageSection, List<PointF> strokePoints) {
		imageSection.addAnnotationObject(strokePoints);
	}

	@Override
	protected String brushType() {
		return "";
	}
}
