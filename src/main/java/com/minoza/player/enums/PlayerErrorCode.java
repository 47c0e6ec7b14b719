/*
 * Maps each numeric player error code to an Android string resource that describes it. Constants
 * are named ERROR_ followed by their code, and getByCode relies on that pattern: it builds the
 * name from the number and looks the constant up with valueOf. getCode and getDescription then
 * give back the number and the resource id.
 */
package com.minoza.player.enums;

import androidx.annotation.StringRes;

import com.minoza.player.R;

/**
 * Standard errors definitions.
 */

public enum PlayerErrorCode {
    /**
     * Every constant's name must stay ERROR_ plus its own code, or getByCode cannot find it.
     */
    ERROR_0(0, R.string.axlibrary_player_error_0),
    ERROR_100(100, R.string.axlibrary_player_error_100),
    ERROR_101(101, R.string.axlibrary_player_error_101),
    ERROR_102(102, R.string.axlibrary_player_error_102),
    ERROR_103(103, R.string.axlibrary_player_error_103),
    ERROR_104(104, R.string.axlibrary_player_error_104),
    ERROR_105(105, R.string.axlibrary_player_error_105),
    ERROR_106(106, R.string.axlibrary_player_error_106),
    ERROR_107(107, R.string.axlibrary_player_error_107),
    ERROR_108(108, R.string.axlibrary_player_error_108),
    ERROR_109(109, R.string.axlibrary_player_error_109),
    ERROR_110(110, R.string.axlibrary_player_error_110),
    ERROR_111(111, R.string.axlibrary_player_error_111),
    ERROR_112(112, R.string.axlibrary_player_error_112),
    ERROR_200(200, R.string.axlibrary_player_error_200),
    ERROR_201(201, R.string.axlibrary_player_error_201),
    ERROR_202(202, R.string.axlibrary_player_error_202),
    ERROR_203(203, R.string.axlibrary_player_error_203),
    ERROR_204(204, R.string.axlibrary_player_error_204),
    ERROR_205(205, R.string.axlibrary_player_error_205),
    ERROR_206(206, R.string.axlibrary_player_error_206),
    ERROR_207(207, R.string.axlibrary_player_error_207),
    ERROR_208(208, R.string.axlibrary_player_error_208),

    ERROR_300(300, R.string.axlibrary_player_error_300),
    ERROR_301(301, R.string.axlibrary_player_error_301),
    ERROR_302(302, R.string.axlibrary_player_error_302),

    ERROR_400(400, R.string.axlibrary_player_error_400),
    ERROR_401(401, R.string.axlibrary_player_error_401),

    ERROR_900(900, R.string.axlibrary_player_error_900),
    ERROR_901(901, R.string.axlibrary_player_error_901),
    ERROR_902(902, R.string.axlibrary_player_error_902),
    ERROR_903(903, R.string.axlibrary_player_error_903);

    private int mCode;
    /**
     * Holds a string resource id, not the message text; resolve it through a Context to get the
     * message.
     */
    private int mDescription;

    PlayerErrorCode(int code, @StringRes int description) {
        this.mCode = code;
        this.mDescription = description;
    }

    public static PlayerErrorCode getByCode(int code) {
        // A code with no matching constant, such as 113, makes valueOf throw
        // IllegalArgumentException instead of returning null; -1 gives the name ERROR_-1 and fails
        // the same way.
        return PlayerErrorCode.valueOf("ERROR_" + code);
    }

    public int getCode() {
        return mCode;
    }

    public int getDescription() {
        return mDescription;
    }

}
