package com.welronix.ui.scene;

import com.welronix.ui.Scene;
import com.welronix.ui.control.Menu;
import com.welronix.ui.control.MenuView;
import com.welronix.ui.event.KeyEvent;

/**
 * A scene holding a MenuView, which fills the screen until given a rect. Back pops a submenu; at
 * the root menu it falls through to Scene, which pops the scene.
 */
public class MenuScene extends Scene
{
    private MenuView menuView = new MenuView();

    public MenuScene()
    {
        super();
        addChild(menuView);
    }

    public MenuView getMenuView()
    {
        return menuView;
    }

    public void pushMenu(Menu menu, boolean animated)
    {
        menuView.pushMenu(menu, animated);
    }

    public boolean escapePressed(KeyEvent event)
    {
        return menuView.popMenu(true) != null;
    }
}
