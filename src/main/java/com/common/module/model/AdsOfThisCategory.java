package com.common.module.model;

/** One ad of a category; the app only counts them. */
public class AdsOfThisCategory {
}
