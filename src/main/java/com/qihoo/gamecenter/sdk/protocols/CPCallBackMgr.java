package com.qihoo.gamecenter.sdk.protocols;

import android.content.Context;
import android.content.Intent;

/**
 * Holds the game's (CP's) callback that init was given; the SDK asks the game through it.
 */
public class CPCallBackMgr {

    /** What the SDK asks of the game, by function code (0x0102: switch account). */
    public interface MatrixCallBack {
        void execute(Context context, int functionCode, Intent data);
    }

    private static MatrixCallBack matrixCallBack = null;

    public static MatrixCallBack getMatrixCallBack() {
        return matrixCallBack;
    }

    public static void setMatrixCallBack(MatrixCallBack callBack) {
        matrixCallBack = callBack;
    }
}
