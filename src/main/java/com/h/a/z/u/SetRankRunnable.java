/*
 * Holds a tag, name and value from construction, and on run passes them to the facade's setRank
 * with the tag first.
 */
package com.h.a.z.u;

class SetRankRunnable
  implements Runnable
{
  private final String name;
  private final String tag;
  private final int value;

  SetRankRunnable(String tag, String name, int value)
  {
    this.tag = tag;
    this.name = name;
    this.value = value;
  }

  @Override
  public void run()
  {
    // No rank result listener is supplied.
    Facade.Instance().setRank(this.tag, this.name, this.value);
   
  }
}
