/*
 * Game, move and variation numbers, printed by toString as g<game>m<move>v<var>.
 */
package com.fenteria;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GamePosition {
    public int gameNum;
    public int moveNum;
    public int varNum;

    public GamePosition(int gameNum, int moveNum, int varNum) {
        this.gameNum = gameNum;
        this.moveNum = moveNum;
        this.varNum = varNum;
    }

    public GamePosition() {
    }

    /**
     * Reads the digit runs in order, so "g2m15v0" gives 2, 15, 0; with fewer than three numbers
     * the rest stay 0. A new instance is returned and this one is left unchanged.
     */
    public GamePosition parse(String setMoveString) {
        Pattern pattern = Pattern.compile("\\d+");
        Matcher matcher = pattern.matcher(setMoveString);
        int[] nums = new int[3];
        int cnt = 0;
        while (matcher.find()) {
            nums[cnt] = Integer.parseInt(matcher.group());
            cnt++;
        }
        return new GamePosition(nums[0], nums[1], nums[2]);
    }

    @Override
    public String toString() {
        return "g" + gameNum + "m" + moveNum + "v" + varNum;
    }
}
