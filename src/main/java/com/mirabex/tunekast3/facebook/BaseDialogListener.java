package com.mirabex.tunekast3.facebook;

public abstract class BaseDialogListener  {
}
