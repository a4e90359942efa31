package kr.valrilor.plugina.plus.controllers;

import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;

import kr.valrilor.plugina.plus.models.AN_PlusOneButton;

public class AN_PlusButtonController {

    /**
     * Buttons keyed by caller-supplied id; every other method silently logs and does nothing for
     * an unknown id.
     */
    private static SparseArray<AN_PlusOneButton> buttons = new SparseArray<AN_PlusOneButton>();

    /**
     * Plus Button 생성
     *
     * @param id
     * @param url
     * @param buttonSize
     * @param annotation
     */
    public static void createPlusButton(final int id, final String url, final int buttonSize, final int annotation) {

        AN_PlusOneButton b = new AN_PlusOneButton(id, url, buttonSize, annotation);
        // append assumes ids arrive in increasing order; a repeated id replaces the earlier button
        // in the map, but that button is not removed.
        buttons.append(id, b);
        // New buttons start anchored bottom-left until setGravity or setPosition is called.
        b.setGravity(Gravity.BOTTOM, Gravity.LEFT);
    }

    /**
     * Plus Button 에 Gravity 적용
     *
     * @param gravity
     * @param id
     */
    public static void setGravity(int gravity, int id) {
        if (buttons.get(id) != null) {
            AN_PlusOneButton b = buttons.get(id);
            b.setGravity(gravity);
        } else {
            Log.d("AndroidNative", "PlusButton setGravity: Button with id: " + id + " not found");
        }
    }

    /**
     * Plus Button 에 Position 적용
     *
     * @param x
     * @param y
     * @param id
     */
    public static void setPosition(int x, int y, int id) {
        if (buttons.get(id) != null) {
            AN_PlusOneButton b = buttons.get(id);
            b.SetPosition(x, y);
        } else {
            Log.d("AndroidNative", "PlusButton setPosition: Button with id: " + id + " not found");
        }
    }

    /**
     * Plus Button 을 보인다.
     *
     * @param id
     */
    public static void show(int id) {
        if (buttons.get(id) != null) {
            AN_PlusOneButton b = buttons.get(id);
            b.Show();
        } else {
            Log.d("AndroidNative", "PlusButton show: Button with id: " + id + " not found");
        }
    }

    /**
     * Plus Button 을 숨긴다.
     *
     * @param id
     */
    public static void hide(int id) {
        if (buttons.get(id) != null) {
            AN_PlusOneButton b = buttons.get(id);
            b.Hide();
        } else {
            Log.d("AndroidNative", "PlusButton hide: Button with id : " + id + " not found");
        }
    }

    /**
     * Plus Button 을 새로고침한다.
     *
     * @param id 요청받은 버튼 ID
     */
    public static void refresh(int id) {
        if (buttons.get(id) != null) {
            AN_PlusOneButton b = buttons.get(id);
            b.Refresh();
        } else {
            Log.d("AndroidNative", "PlusButton refresh : Button with id: " + id + " not found");
        }
    }

    public static void print() {
        // Logs each stored button in key order through its string form.
        for (int i = 0; i < buttons.size(); i++) {
            Log.d("AndroidNative", "PrintList : " + buttons.valueAt(i));
        }
    }
}
