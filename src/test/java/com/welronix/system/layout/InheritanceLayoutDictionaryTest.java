package com.welronix.system.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/**
 * A style's entries are merged over the ui.X defaults, as Label, Button and Scene read them.
 */
public class InheritanceLayoutDictionaryTest
{
	@Test
	public void styleOverridesDefaultsAndKeepsTheRest()
	{
		LayoutDictionary normal = new LayoutDictionary();
		normal.put("image", "button_up.png");
		normal.put("fontColor", "1 1 1");
		LayoutDictionary label = new LayoutDictionary();
		label.put("font", "small");
		label.put("fontSize", Integer.valueOf(12));
		label.put("normal", normal);
		LayoutDictionary defaults = new LayoutDictionary();
		defaults.put("Label", label);
		LayoutDictionary ui = new LayoutDictionary();
		ui.put("ui", defaults);

		LayoutDictionary styleNormal = new LayoutDictionary();
		styleNormal.put("image", "red_up.png");
		LayoutDictionary style = new LayoutDictionary();
		style.put("fontSize", Integer.valueOf(20));
		style.put("alignment", "HCENTER");
		style.put("normal", styleNormal);

		LayoutDictionary merged = ui.getChildDictionary("ui.Label", true).getMergedDictionary(style);
		assertEquals(20, merged.getInt("fontSize"));
		assertEquals("small", merged.getString("font"));
		assertEquals("HCENTER", merged.getString("alignment"));
		LayoutDictionary mergedNormal = merged.getDictionary("normal", false);
		assertEquals("red_up.png", mergedNormal.getString("image"));
		assertEquals("1 1 1", mergedNormal.getString("fontColor"));
		// the defaults are left as they were
		assertEquals(12, label.getInt("fontSize"));
		assertEquals("button_up.png", normal.getString("image"));
		assertNull(label.get("alignment"));

		// with no ui.X defaults the shared empty dictionary is the base; it stays empty
		LayoutDictionary onlyStyle = ui.getChildDictionary("ui.Gauge", true).getMergedDictionary(style);
		assertEquals(20, onlyStyle.getInt("fontSize"));
		assertEquals(0, ui.getChildDictionary("ui.Gauge", true).size());
	}
}
