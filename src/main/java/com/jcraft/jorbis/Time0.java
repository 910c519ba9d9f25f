/*
 * Supplies a time stage whose every hook is inert: unpack and look return a fixed string, forward
 * and inverse return 0, and the rest do nothing.
 */
package com.jcraft.jorbis;

import com.jcraft.jogg.Buffer;

class Time0 extends FuncTime {

  void pack(Object i, Buffer opb){
  }
  Object unpack(Info vi, Buffer opb){
    return("");
  }
  Object look(DspState vd, InfoMode vm, Object i){
    return("");
  }
  void free_info(Object i){
  }
  void free_look(Object i){
  }
  int forward(Block vb, Object i){
    return 0;
  }
  int inverse(Block vb, Object i, float[] in, float[] out){
    return 0;
  }
}
