package com.mirabex.tunekast3.activities;

/**
 * An info board's web page ("web" action): the page under its own title.
 */
public class WebInfoActivity extends WebContentActivity {
}
