package com.mirabex.tunekast3.ui.utils;

public class MenuDownloadImageHelper  {
}
