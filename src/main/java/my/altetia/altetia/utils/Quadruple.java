/*
 * Immutable holder for four values of independent generic types, set once in the constructor and
 * read back through four getters; the constructor's last parameter is stored as fourth.
 */
package my.altetia.altetia.utils;

public class Quadruple<MODEL_J, TASK_TYPE_INTEGER, STATUS_INTEGER, CALLBACK_J> {
  private final MODEL_J first;
  private final TASK_TYPE_INTEGER second;
  private final STATUS_INTEGER third;
  private final CALLBACK_J fourth;

  public Quadruple(MODEL_J first, TASK_TYPE_INTEGER second, STATUS_INTEGER third, CALLBACK_J four) {
    super();
    this.first = first;
    this.second = second;
    this.third = third;
    this.fourth = four;
  }

  public MODEL_J getFirst() {
    return first;
  }

  public CALLBACK_J getFourth() {
    return fourth;
  }

  public TASK_TYPE_INTEGER getSecond() {
    return second;
  }

  public STATUS_INTEGER getThird() {
    return third;
  }

}
