/*
 * Fills a four-entry string table once, in a static initialiser, and uses it to build the message
 * of an IllegalStateException. Method a takes a reader: for an h instance it only calls o(). For
 * any other reader it reads field i, filling it through access$5800 when it is 0, and rewrites it
 * by a fixed mapping of 13 to 9, 12 to 8 and 14 to 10. Any other value throws, with the message
 * built from the table entries and values taken from the reader.
 */
package com.google.gson.jpush.b;

import com.google.gson.jpush.internal.a.h;
import com.google.gson.jpush.internal.u_2;

final class b extends u_2
{
  private static final String[] z;

  // Decodes the message fragments used in the exception text
  static
  {
    String[] strings = new String[4];
    String encoded = "";
    // state picks the slot that the next decoded string fills: -1 fills slot 0, then states 0, 1
    // and 2 fill slots 1, 2 and 3, and state 2 also stores the array in z and leaves the loop.
    int state = -1;
    String[] result = strings;
    int index = 0;
    outer: while (true)
    {
      char[] chars = encoded.toCharArray();
      int length = chars.length;
      int pos;
      int done;
      if (length <= 1)
      {
        pos = 0;
        done = 0;
      }
      else
      {
        pos = 0;
        done = 1;
      }
      while (true)
      {
        if (done == 0)
        {
          int keyIndex = pos;
          char[] buffer = chars;
          while (true)
          {
            char ch = buffer[pos];
            int key;
            // Each character is XORed with one of five fixed keys chosen by its position modulo 5,
            // so the keys repeat every five characters.
            switch (keyIndex % 5)
            {
              case 0:
                key = 27;
                break;
              case 1:
                key = 32;
                break;
              case 2:
                key = 76;
                break;
              case 3:
                key = 35;
                break;
              default:
                key = 44;
                break;
            }
            buffer[pos] = (char) (key ^ ch);
            pos = keyIndex + 1;
            if (length != 0)
            {
              break;
            }
            buffer = chars;
            keyIndex = pos;
            pos = length;
          }
          done = 1;
          continue;
        }
        if (length <= pos)
        {
          // Interning makes equal strings share one instance.
          String value = new String(chars).intern();
          switch (state)
          {
            case 0:
              strings[index] = value;
              encoded = "";
              index = 2;
              strings = result;
              state = 1;
              continue outer;
            case 1:
              strings[index] = value;
              index = 3;
              strings = result;
              encoded = "";
              state = 2;
              continue outer;
            case 2:
              strings[index] = value;
              z = result;
              break outer;
            default:
              strings[index] = value;
              encoded = "";
              index = 1;
              strings = result;
              state = 0;
              continue outer;
          }
        }
        done = 0;
      }
    }
  }

  @Override
  public final void a(a reader)
  {
    if (reader instanceof h)
    {
      ((h) reader).o();
    }
    else
    {
      // Only a zero value makes access$5800 supply a fresh one before the mapping below.
      int peeked = reader.i;
      if (peeked == 0)
        peeked = a.access$5800(reader);
      if (peeked == 13)
      {
        reader.i = 9;
      }
      else if (peeked == 12)
      {
        reader.i = 8;
      }
      else
      {
        // The message joins table entries 2, 0, 1 and 3 with f(), access$6600, u() and q() from
        // the reader, in that order.
        if (peeked != 14)
          throw new IllegalStateException(new StringBuilder(z[2]).append(reader.f()).append(z[0])
              .append(a.access$6600(reader)).append(z[1]).append(reader.u()).append(z[3]).append(reader.q())
              .toString());
        reader.i = 10;
      }
    }
  }
}
