package com.mirabex.tunekast3.facebook;

public class WallPostRequestListener  {
}
