package com.sydevia.caproerp.animations;

import androidx.recyclerview.widget.DefaultItemAnimator;

/**
 * Item animator of the employee list: rows are added, removed, moved and changed with the
 * default RecyclerView animations.
 */
public class CustomItemAnimator extends DefaultItemAnimator {
}
