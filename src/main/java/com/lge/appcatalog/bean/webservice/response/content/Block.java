/*
 * Describes one content block from a response: a type, a text, a list of BlockItem entries, and
 * two numeric settings. Those settings default to 5000 for autoSwipeInterval and 1.5 for ratio,
 * and keep those values unless a setter replaces them. Unlike the other beans here, it is not
 * Parcelable, and equals is its only behaviour beyond the plain accessors.
 */
package com.lge.appcatalog.bean.webservice.response.content;

import java.util.Arrays;
import java.util.List;

public class Block {

    private long               autoSwipeInterval = 5000;
    private List< BlockItem >  items;

    private float              ratio             = 1.5f;
    private String             text;
    private String             type;

    @Override
    public boolean equals( Object obj ) {
        if ( obj == null || obj.getClass() != this.getClass() )
            return false;

        if ( this == obj )
            return true;

        final Block other = (Block) obj;
        if ( this.type == null ? other.getType() != null : !this.type
                .equals( other.getType() ) )
            return false;

        if ( this.text == null ? other.getText() != null : !this.text
                .equals( other.getText() ) )
            return false;

        if ( this.autoSwipeInterval != other.getAutoSwipeInterval() )
            return false;

        if ( this.ratio != other.getRatio() )
            return false;

        // The item lists match only if both are null, or both are non-null with equal contents.
        if ( this.items == null ) {
            if ( other.getItems() != null )
                return false;
        } else if ( other.getItems() == null ) {
            return false;
        } else {
            // Copying both lists to arrays lets Arrays.deepEquals compare them position by
            // position using each BlockItem's equals. The same items in a different order
            // therefore make the two blocks unequal.
            Object[] thisItems = this.items.toArray( new Object[this.items
                    .size()] );
            Object[] otherItems = other.getItems().toArray(
                    new Object[other.getItems().size()] );

            if ( !Arrays.deepEquals( thisItems, otherItems ) )
                return false;
        }

        return true;
    }

    public long getAutoSwipeInterval() {
        return autoSwipeInterval;
    }

    public List< BlockItem > getItems() {
        return items;
    }

    public float getRatio() {
        return ratio;
    }

    public String getText() {
        return text;
    }

    public String getType() {
        return type;
    }

    public void setAutoSwipeInterval( long auto_swipe_interval ) {
        this.autoSwipeInterval = auto_swipe_interval;
    }

    public void setItems( List< BlockItem > items ) {
        this.items = items;
    }

    public void setRatio( float ratio ) {
        this.ratio = ratio;
    }

    public void setText( String text ) {
        this.text = text;
    }

    public void setType( String type ) {
        this.type = type;
    }
}
