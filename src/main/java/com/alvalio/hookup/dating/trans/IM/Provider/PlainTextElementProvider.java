/*
 * Parses an extension element into a DefaultExtensionElement that holds its text under the key
 * value, and returns when the element the parse started on closes.
 */
package com.alvalio.hookup.dating.trans.IM.Provider;

import java.io.IOException;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.packet.DefaultExtensionElement;
import org.jivesoftware.smack.provider.ExtensionElementProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class PlainTextElementProvider extends ExtensionElementProvider<DefaultExtensionElement> {

    @Override
    public DefaultExtensionElement parse(XmlPullParser parser, int initialDepth) throws XmlPullParserException, IOException, SmackException {

        String elementName = parser.getName();
        String elementNameSpace = parser.getNamespace();
        DefaultExtensionElement result = new DefaultExtensionElement(elementName,elementNameSpace);

        String value = "";

        int eventType = -1;


        while((eventType = parser.next()) > 0){
            if(eventType == XmlPullParser.TEXT){

                value =  parser.getText();
            }else if(eventType == XmlPullParser.END_TAG){

                // Every end tag stores the latest text. So for <x><a>1</a><b>2</b></x> the value
                // ends as 2, and an element with no text keeps the empty string.
                result.setValue("value",value);
                if(parser.getDepth() == initialDepth){
                    return result;
                }

            }

        }

        return null;
    }
}
