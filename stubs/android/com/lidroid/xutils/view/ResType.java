// Stand-in for the xUtils library (com.lidroid.xutils): the resource kinds @ResInject takes
// (the app uses a string and a string array).
package com.lidroid.xutils.view;

public enum ResType {
	String, StringArray
}
