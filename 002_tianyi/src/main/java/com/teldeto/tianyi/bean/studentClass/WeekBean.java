/*
 * A week page. dayBeans starts empty and is filled by the caller; e.g. month index 2 and row 3
 * give index 15.
 */
package com.teldeto.tianyi.bean.studentClass;

import java.util.ArrayList;
import java.util.List;

/**
 * One week page: its seven days, its row over all month grids (index = month index * 6 + row)
 * and its page position.
 */
public class WeekBean {
    public int index;
    public int position;
    public List<DayBean> dayBeans = new ArrayList<>();
}
