/*
 * Maps game type codes 5, 6 and 7 to their title string and icon drawable resource ids; both
 * lookups share the same cases.
 */
package com.lorvobex.park.helper;

import com.lorvobex.migu.R;

/** <h2>游戏帮助类</h2> */
public class GameHelper {
    /**
     * 根据游戏类型获取游戏名称
     *
     * @param gtype
     *            游戏类型
     * @return 名称的资源ID，如：R.string.xx_draw
     */
    public static int getTitleByType(int gtype) {
        int _id = 0;
        // Any type other than 5, 6 or 7 falls through and returns 0, so callers must check for 0
        // before using the value as a resource id.
        switch (gtype) {
            case 5:// 画画
                _id = R.string.fc_game_draw;
                break;
            case 6:// 找不同
                _id = R.string.fc_game_diff;
                break;
            case 7:// 拼图
                _id = R.string.fc_game_pin;
                break;
        }
        return _id;
    }

    /**
     * 根据游戏类型获取游戏图标
     *
     * @param gtype
     *            游戏类型
     * @return 图标资源ID
     */
    public static int getIconByType(int gtype) {
        int _id = 0;
        // Uses the same codes as getTitleByType, and 0 again means no icon.
        switch (gtype) {
            case 5:// 画画
                _id = R.drawable.fc_control_game_draw;
                break;
            case 6:// 找不同
                _id = R.drawable.fc_control_game_diff;
                break;
            case 7:// 拼图
                _id = R.drawable.fc_control_game_pin;
                break;
        }
        return _id;
    }
}
