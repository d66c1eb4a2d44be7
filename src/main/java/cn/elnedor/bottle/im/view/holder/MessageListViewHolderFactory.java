/*
 * Declares an empty public class with no fields, constructors or methods.
 */
package cn.elnedor.bottle.im.view.holder;

public class MessageListViewHolderFactory {
}
