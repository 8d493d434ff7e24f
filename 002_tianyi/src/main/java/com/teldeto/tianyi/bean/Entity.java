package com.teldeto.tianyi.bean;

import java.io.Serializable;

/**
 * Base of the list items the list fragments cache with CacheManager.
 */
public class Entity implements Serializable {
}
