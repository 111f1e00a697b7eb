(function () {
  if (window.__imInit) { return; }
  window.__imInit = true;
  if (typeof window.doBack === "undefined") {
    window.doBack = function () { window.history.go(-1); };
  }
})();
