/*
 * Plain record wrapping a list of UnShareItem entries under urlList.
 */
package com.fz.ilucky.model;

import java.util.List;

public class UnShareModel {
    public List<UnShareItem> urlList;
}
