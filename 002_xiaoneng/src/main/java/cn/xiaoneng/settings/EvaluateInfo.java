/*
 * Serializable public-field record of one evaluation item: titles, rank, result, option type and
 * item id, plus lists of options, contents, option and item ids, and integer default and usable
 * flags.
 */
package cn.xiaoneng.settings;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 满意度评价项
 */
public class EvaluateInfo implements Serializable {
    public String evaluateTitle;
    public String itemTitle;
    public int rank;
    public String result;
    public int usealbe;
    public int optionType;
    public String itemId;
    public ArrayList<String> optionarr;
    public ArrayList<String> content;
    public ArrayList<String> optionId;
    public ArrayList<String> optionItemid;
    public ArrayList<Integer> isDefault;
    public ArrayList<Integer> itemUseable;
}
