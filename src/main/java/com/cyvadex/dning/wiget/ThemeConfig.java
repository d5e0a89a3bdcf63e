package com.cyvadex.dning.wiget;

import com.cyvadex.dning.App;
import com.cyvadex.dning.utils.DisplayUtil;

public class ThemeConfig implements i.g.a.a {
    @Override
    public int b() {
        // b() and d() return k() and j(), so changing 16 or 9 also changes what b() or d()
        // returns.
        return k();
    }

    @Override
    public int d() {
        return j();
    }

    @Override
    public int l() {
        // 90dp converted to pixels for the current display, e.g. 270 at density 3. Requires
        // App.instance to be set.
        int screenheight = DisplayUtil.getInstance(App.instance).dp2px(90);
        return screenheight;
    }

    @Override
    public int a() {
        return 3;
    }

    @Override
    public int c() {
        return 0;
    }

    @Override
    public float f() {
        return 14;
    }

    @Override
    public int e() {
        return 80;
    }

    @Override
    public int g() {
        return 0xeeffffff;
    }

    @Override
    public int h() {
        return 10;
    }

    @Override
    public int j() {
        return 9;
    }

    @Override
    public int k() {
        return 16;
    }

    @Override
    public int m() {
        return 0x99000000;
    }

    @Override
    public int i() {
        return 0;
    }


}
