/*
 * Iterator over a quote's field items that keeps no cursor of its own. Both hasNext and next ask
 * the quote, using the position object passed in, and next casts the returned item to E.
 */
package com.caltarex.jstandard.managers.dbc;

import java.util.Iterator;

/**
 * This class is used to implement an iterator for Quote field items
 */
class DbcQuoteFieldItemIterator<E> implements Iterator<E> 
{
    DbcQuote                        quote;
    DbcQuote.Position               iterPosition;
    DbcQuote.FieldItemImpl          fieldItem;
    
    DbcQuoteFieldItemIterator(DbcQuote quote, DbcQuote.Position iterPosition, DbcQuote.FieldItemImpl fieldItem){
        this.quote = quote;
        this.iterPosition = iterPosition;
        this.fieldItem = fieldItem;
    }
    
    @Override
    public boolean hasNext(){
        return quote.hasNext(iterPosition.get());
    }
    
    @Override
    @SuppressWarnings("unchecked")
    public E next(){
       // The cast is unchecked, so a wrong E fails only where the caller uses the item.
       return (E)quote.next(iterPosition, fieldItem);
    }
    
    @Override
    public void remove(){
    }
}
