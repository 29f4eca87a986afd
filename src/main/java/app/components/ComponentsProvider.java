package app.components;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentRegistrar;
import com.google.firebase.components.ComponentRegistrarProcessor;

import java.util.ArrayList;
import java.util.List;

import app.components.c;

public class ComponentsProvider implements ComponentRegistrarProcessor {
   
   @Override
   public List<Component<?>> processRegistrar(ComponentRegistrar registrar) {
      List<Component<?>> components = new ArrayList<>();
      // Only components with a name get their factory wrapped; others are added unchanged.
      for (Component<?> component : registrar.getComponents()) {
         String _trace = component.getName();
         if (_trace != null) {
            // Copied into a final local because the lambda cannot capture the reassigned loop
            // variable.
            Component source = component;
            component = source.withFactory(container -> runWithTrace(_trace, source, container));
         }
         components.add(component);
      }
      return components;
   }
   
   /**
    * The finally block makes c.a run after c.b even when the factory throws.
    */
   private static Object runWithTrace(String trace, Component component, ComponentContainer container) {
      try{
         c.b(trace);
         return component.getFactory().create(container);
      }finally {
         c.a();
      }
   }
}
