package com.teldeto.tianyi.bean;

import com.teldeto.tianyi.bean.studentClass.StudentClassInfoResult;

/**
 * The classes of the seven days around today, in the same shape as StudentClassInfoResult:
 * index 0 is yesterday, 1 today.
 */
public class RecentlyPlayResult extends StudentClassInfoResult {
}
