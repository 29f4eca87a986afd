/*
 * Wraps each component from a registrar so that a named component's factory runs inside a trace
 * section labeled with that name. processRegistrar returns a new list in the registrar's order and
 * keeps unnamed components as they are. runWithTrace pushes the name, runs the original factory
 * and pops the name again.
 */
package app.components;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentRegistrar;
import com.google.firebase.components.ComponentRegistrarProcessor;

import java.util.ArrayList;
import java.util.List;

import com.google.firebase.tracing.FirebaseTrace;

public class ComponentsProvider implements ComponentRegistrarProcessor {
   
   @Override
   public List<Component<?>> processRegistrar(ComponentRegistrar registrar) {
      List<Component<?>> components = new ArrayList<>();
      for (Component<?> component : registrar.getComponents()) {
         String traceName = component.getName();
         if (traceName != null) {
            // The original component is kept in its own variable so the replacement factory calls
            // the original factory and not the wrapped one.
            Component source = component;
            component = source.withFactory(container -> runWithTrace(traceName, source, container));
         }
         components.add(component);
      }
      return components;
   }
   
   /**
    * The finally block pops the trace after the push even when the factory throws.
    */
   private static Object runWithTrace(String trace, Component component, ComponentContainer container) {
      try{
         FirebaseTrace.pushTrace(trace);
         return component.getFactory().create(container);
      }finally {
         FirebaseTrace.popTrace();
      }
   }
}
