/*
 * Sends each free-coin result to Unity as a GetFreeCoinSuccess message, with the number as text.
 */
package com.h.a.z.u;

import com.h.a.z.u.free.IFreeResultListener;
import com.h.a.z.u.u.UnityMessenger;

class FreeCoinSuccessListener
  implements IFreeResultListener
{
  @Override
  public void onResult(int result)
  {
    UnityMessenger.Send("GetFreeCoinSuccess", result + "");
  }
}
